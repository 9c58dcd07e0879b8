package org.bukkit.inventory.meta;

/** Stand-in for the Bukkit API's extra item data. */
public class ItemMeta {
}
