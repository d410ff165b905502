// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: fired when a player types a command, before it runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    /** The typed line, with its leading '/'. */
    public String getMessage() {
        return message;
    }
}
