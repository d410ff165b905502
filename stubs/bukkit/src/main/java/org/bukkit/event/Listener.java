// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
