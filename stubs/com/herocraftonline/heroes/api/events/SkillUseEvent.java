package com.herocraftonline.heroes.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Stand-in for the Heroes plug-in's event of a player using a skill (Heroes is not served). */
public class SkillUseEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;

    public SkillUseEvent(Player player) {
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
