package com.shampaggon.crackshot.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Stand-in for the CrackShot plug-in's event of a weapon hitting an entity (CrackShot is not served). */
public class WeaponDamageEntityEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity damager;

    public WeaponDamageEntityEvent(Entity damager) {
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
