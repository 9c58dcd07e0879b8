package org.bukkit.event;

/** Stand-in for the Bukkit API's base event: each event class keeps its own HandlerList. */
public abstract class Event {
    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
