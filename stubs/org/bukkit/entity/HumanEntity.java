package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;

/** Stand-in for a named human entity with a game mode. */
public class HumanEntity extends LivingEntity {
    private final String name;
    private GameMode gameMode = GameMode.SURVIVAL;

    public HumanEntity(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }
}
