// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: fired when the console types a command, before it runs.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class ServerCommandEvent extends Event {
    private final String command;

    public ServerCommandEvent(String command) {
        this.command = command;
    }

    /** The typed line, with no leading '/'. */
    public String getCommand() {
        return command;
    }
}
