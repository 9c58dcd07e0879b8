package org.bukkit;

/** Stand-in for the Bukkit API's Color: only named by the Magic API's Mage interface, which must load. */
public class Color {
}
