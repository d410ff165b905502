// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: whoever sends a command, console or player.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);
}
