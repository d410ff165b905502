// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: a player, standing in for a game client.
package org.bukkit.entity;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Operators hold every permission; the stand-in grants no other. */
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().isOperator(name);
    }

    @Override
    public void sendMessage(String message) {
        Logger.getLogger("Server").info("[to " + name + "] " + message);
    }
}
