package org.bukkit.configuration;

/** Stand-in for the Bukkit API's ConfigurationSection: only named by the Magic API's Mage interface, which must load. */
public interface ConfigurationSection {
}
