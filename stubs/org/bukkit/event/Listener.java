package org.bukkit.event;

/** Stand-in for the Bukkit API's marker for classes with @EventHandler methods. */
public interface Listener {
}
