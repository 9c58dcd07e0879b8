package com.shampaggon.crackshot.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Stand-in for the CrackShot plug-in's event of a player shooting a weapon (CrackShot is not served). */
public class WeaponShootEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;

    public WeaponShootEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
