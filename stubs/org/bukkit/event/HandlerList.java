package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit API's list of the handlers registered for one event class. */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(RegisteredListener handler) {
        // A listener added twice is kept twice here, unlike Bukkit, which throws
        // IllegalStateException.
        handlers.add(handler);
        handlers.sort(Comparator.comparing(h -> h.priority));
    }

    public void unregister(Listener listener) {
        handlers.removeIf(h -> h.listener == listener);
    }

    /** Forgets every handler of every event, as a server that starts anew. */
    public static void unregisterAll() {
        for (HandlerList list : ALL) {
            list.handlers.clear();
        }
    }

    public List<RegisteredListener> getRegisteredListeners() {
        return new ArrayList<>(handlers);
    }

    /** One handler method of a registered listener. */
    public static class RegisteredListener {
        public final Listener listener;
        public final Method method;
        public final EventPriority priority;
        public final Plugin plugin;

        public RegisteredListener(Listener listener, Method method, EventPriority priority, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.priority = priority;
            this.plugin = plugin;
        }
    }
}
