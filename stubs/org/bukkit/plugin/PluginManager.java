package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's plug-in manager: it loads, enables and disables plug-ins, registers
 * listeners by their @EventHandler methods and calls them in priority order on callEvent.
 */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    /** Creates the description's main class (a bare plug-in when it names none) with the data folder. */
    public JavaPlugin loadPlugin(PluginDescriptionFile description, File dataFolder) throws ReflectiveOperationException {
        JavaPlugin plugin = description.getMain() == null ? new JavaPlugin()
                : (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(Bukkit.getServer(), description, dataFolder);
        plugins.put(description.getName(), plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        // Only calls onDisable, unlike Bukkit, which also cancels the plug-in's tasks and
        // unregisters its listeners.
        plugin.onDisable();
        plugin.setEnabled(false);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws when the plug-in is not enabled; this stub registers anyway.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1) {
                continue;
            }
            try {
                HandlerList list = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                method.setAccessible(true);
                list.register(new HandlerList.RegisteredListener(listener, method, handler.priority(), plugin));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(method + " handles no event with a handler list", e);
            }
        }
    }

    /** Hands the event to each handler; a handler that throws is logged and the others still run. */
    public void callEvent(Event event) {
        for (HandlerList.RegisteredListener handler : event.getHandlers().getRegisteredListeners()) {
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().log("Could not pass event " + event.getEventName() + " to " + handler.plugin.getName()
                        + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
