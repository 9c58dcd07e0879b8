package org.bukkit.inventory;

/** Stand-in for the Bukkit API's Inventory: only named by the Magic API's Mage interface, which must load. */
public interface Inventory {
}
