package org.bukkit.plugin;

import java.io.File;

/** Stand-in for the Bukkit API's view of a loaded plug-in. */
public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    boolean isEnabled();
}
