package org.bukkit.block;

/** Stand-in for the Bukkit API's BlockFace: only named by the Magic API's CastContext interface, which must load. */
public enum BlockFace {
}
