package org.bukkit.entity;

/** Stand-in for the Bukkit API's entity kinds that the plug-in names. */
public enum EntityType {
    PLAYER, ZOMBIE, WOLF, CHICKEN, ENDERMAN, BAT, WITHER, GHAST, SLIME, MAGMA_CUBE, SPIDER, CAVE_SPIDER, HORSE
}
