// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: a world, by name and difficulty only.
package org.bukkit;

public class World {
    private final String name;
    private final Difficulty difficulty;

    public World(String name, Difficulty difficulty) {
        this.name = name;
        this.difficulty = difficulty;
    }

    public String getName() {
        return name;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }
}
