package org.bukkit.event;

/** Stand-in for the Bukkit API's handler order, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
