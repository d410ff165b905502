// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: the difficulty of a world.
package org.bukkit;

public enum Difficulty {
    NORMAL
}
