package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Minecraft server (the host), which is not here. It keeps worlds and players in
 * memory (a player may leave while the others are iterated), moves players through PlayerMoveEvent,
 * runs scheduled tasks as its clock advances at 20 ticks a second, and logs broadcasts and console
 * commands.
 */
public class Server {
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    /** Everything the server printed to its console. */
    public final List<String> log = new ArrayList<>();

    public Server() {
        HandlerList.unregisterAll();
        Bukkit.setServer(this);
    }

    public String getVersion() {
        // A fixed text, not a real server's version string.
        return "stand-in";
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** A player joins at the given location. */
    public Player addPlayer(String name, Location location) {
        Player player = new Player(name, location);
        players.add(player);
        return player;
    }

    /** A player leaves: the quit event is fired and the player is offline from then on. */
    public void removePlayer(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
        players.remove(player);
        player.setOnline(false);
    }

    /** A player's client moves the player; returns false when a plug-in cancelled the move. */
    public boolean movePlayer(Player player, Location to) {
        Location from = player.getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        player.moveTo(event.getTo());
        return true;
    }

    /** Lets the given number of ticks pass at 20 ticks a second, running the tasks that are due. */
    public void advance(int ticks) {
        long next = System.nanoTime();
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players);
    }

    public Player getPlayer(String name) {
        return players.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    /**
     * Returns nothing here; Bukkit returns the number of players reached.
     */
    public void broadcastMessage(String message) {
        log(message);
        for (Player player : players) {
            player.sendMessage(message);
        }
    }

    /**
     * Only logs the command and always returns true; a real server runs it and returns false when
     * no command matches.
     */
    public boolean dispatchCommand(CommandSender sender, String command) {
        log(sender.getName() + " issued command: " + command);
        return true;
    }
}
