package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a connected player. What a real client would report (sneaking, sprinting, blocking,
 * ping) is set by the host; the server side (ground, fall distance) is worked out from the world.
 * Messages and packets sent to the player are kept.
 */
public class Player extends HumanEntity implements CommandSender {
    private boolean online = true;
    private boolean flying;
    private boolean allowFlight;
    private boolean sneaking;
    private boolean sprinting;
    private boolean blocking;
    private int fireTicks;
    private float fallDistance;
    private int ping;
    private boolean op;
    private String kickMessage;
    private final Set<String> permissions = new HashSet<>();
    /** Messages sent to this player. */
    public final List<String> messages = new ArrayList<>();
    /** Packets the server sent to this player's client. */
    public final List<Object> packets = new ArrayList<>();

    public Player(String name, Location location) {
        super(name, location);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** The server disconnects the player, who leaves as on a quit. */
    public void kickPlayer(String message) {
        // No PlayerKickEvent is fired here, unlike Bukkit, so a kick cannot be cancelled.
        kickMessage = message;
        Bukkit.getServer().removePlayer(this);
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** On a solid block, with the feet at its top. */
    public boolean isOnGround() {
        Location feet = getLocation();
        return feet.getY() == Math.floor(feet.getY()) && feet.add(0, -1, 0).getBlock().getType().isSolid();
    }

    /** The server moves the player: falling adds to the fall distance, landing clears it. */
    public void moveTo(Location to) {
        double drop = getLocation().getY() - to.getY();
        super.teleport(to);
        if (isOnGround() || getLocation().getBlock().isLiquid()) {
            fallDistance = 0F;
        } else if (drop > 0) {
            fallDistance += (float) drop;
        }
    }

    @Override
    public boolean teleport(Location to) {
        fallDistance = 0F;
        return super.teleport(to);
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        // No check on allowed flight here; Bukkit throws when flying is set without it.
        this.flying = flying;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public int getPing() {
        return ping;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }
}
