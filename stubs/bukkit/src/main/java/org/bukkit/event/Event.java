// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: what the PluginManager hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
