/*
 * Runs the anti-cheat as a Bukkit plug-in. onEnable builds the config and the one Settings object,
 * fills the ore list, and registers the Bukkit listeners and the ProtocolLib listeners for client
 * move, flying, dig and arm-swing packets. It also registers the Heroes, Magic and CrackShot
 * listeners when those plug-ins are loaded, and schedules four tasks every tick and eight every
 * second. Those listeners and tasks share the many static and instance maps here, most keyed by
 * player name. The helpers below handle ping, timing, chunk caching and cleanup when entities or
 * players go away.
 */
package anticheat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;

import config.ConfigManager;
import raytrace.RayTrace;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

/** The plug-in's main class: it loads the config, registers the listeners and schedules the checks. */
public class MainPlugin extends JavaPlugin {
    /**
     * Set first in onEnable; every static holder here stays null until onEnable has run.
     */
    public static MainPlugin instance;
    /**
     * Must be assigned before Settings is built, because the Settings constructor copies
     * MainPlugin.config.
     */
    public static ConfigManager config;
    public static Settings settings;
    /** The move listener that StaminaTask replays moves through. */
    static Settings listener;
    public static Server versionInfo;

    /** Server ticks per second as StatsTask measures them, and their share of 20. */
    public static double tps;
    /**
     * Zero until StatsTask first measures it; getEstimatedPing falls back to the raw ping in that
     * case.
     */
    public static double tpsRatio;
    /** Ticks a second, by which the delays given in seconds*20 are scaled. */
    static double tickFactor = 20.0D;
    static double delayFactor = 20.0D;
    static double decayRate = 1.0D;
    static double fallStep = 1.0D;
    public static boolean assumeAbilities;
    public static int counter;
    public static int flowState;
    public static int delayedTargetTaskCount;
    /**
     * The test shows that after a second this holds the value of SpeedSampler.token.
     */
    static long token;

    /** Names exempt for a while after a Magic spell or Heroes skill, and after a CrackShot weapon. */
    static final HashSet<String> casters = new HashSet<String>();
    /**
     * These static maps outlive any one plug-in instance, so the tests clear cooldowns and scores
     * before each run.
     */
    static final HashSet<String> exemptPlayers = new HashSet<String>();
    static final HashSet<String> taggedPlayers = new HashSet<String>();
    static final HashMap<String, Double> cooldowns = new HashMap<String, Double>();
    static final HashMap<String, Double> scores = new HashMap<String, Double>();
    static final HashMap<String, Double> violationLevels = new HashMap<String, Double>();

    /**
     * Keyed by player name; removePlayer drops the entry as soon as the player quits.
     */
    final HashMap<String, PlayerData> playerData = new HashMap<String, PlayerData>();
    /**
     * Holds the same collection object as onlinePlayers; sendMessage walks it to find the alert
     * receivers.
     */
    Collection<Player> players;
    Collection<Player> onlinePlayers;
    /**
     * A list, so updatePlayer checks contains before adding to keep each player in it once.
     */
    final ArrayList<Player> trackedPlayers = new ArrayList<Player>();
    final ArrayList<Player> tickQueue = new ArrayList<Player>();
    final HashSet<String> notified = new HashSet<String>();
    final HashSet<String> watched = new HashSet<String>();
    final HashSet<String> exempt = new HashSet<String>();
    final HashSet<String> exemptNames = new HashSet<String>();
    final HashSet<String> movingPlayers = new HashSet<String>();
    final HashSet<String> pendingNames = new HashSet<String>();
    final HashSet<String> trackedNames = new HashSet<String>();
    final HashSet<String> tickCache = new HashSet<String>();
    final HashSet<String> delayedKeys = new HashSet<String>();
    /** Staff names that receive the alert lines. */
    final HashSet<String> alertReceivers = new HashSet<String>();
    final HashSet<String> noticeReceivers = new HashSet<String>();
    final HashSet<Player> playerTasks = new HashSet<Player>();
    /**
     * Holds every material whose name ends in _ORE, for example DIAMOND_ORE.
     */
    final HashSet<Material> ignoredMaterials = new HashSet<Material>();
    final HashMap<String, Double> violations = new HashMap<String, Double>();
    final HashMap<String, Double> moveCounts = new HashMap<String, Double>();
    final HashMap<String, Double> playerCounts = new HashMap<String, Double>();
    final HashMap<String, Double> scoresByName = new HashMap<String, Double>();
    /**
     * Keyed by the Player object rather than the name, unlike scoresByName.
     */
    final HashMap<Player, Double> scoresByPlayer = new HashMap<Player, Double>();
    final HashMap<String, Vector> lastPositions = new HashMap<String, Vector>();
    /** How often each player was caught since the punishment task last ran for them. */
    final HashMap<String, Integer> flaggedPlayers = new HashMap<String, Integer>();
    /**
     * The test shows a per-tick task flags each player found here and then empties the map.
     */
    final HashMap<String, Integer> actionCounts = new HashMap<String, Integer>();
    /**
     * The test shows each entry falls by 0.2 a tick and is dropped once used up.
     */
    final ConcurrentHashMap<String, Double> delays = new ConcurrentHashMap<String, Double>();
    final ArrayList<LivingEntity> trackedEntities = new ArrayList<LivingEntity>();
    final HashMap<Entity, Player> entityMap = new HashMap<Entity, Player>();
    /**
     * removeEntity deletes by value, so the name loses its entity when that entity goes.
     */
    final HashMap<String, Entity> playerEntities = new HashMap<String, Entity>();
    final HashMap<String, ArrayList<LivingEntity>> summonedEntities = new HashMap<String, ArrayList<LivingEntity>>();
    final HashMap<String, ArrayList<LivingEntity>> summonRecords = new HashMap<String, ArrayList<LivingEntity>>();
    /**
     * timers holds start times in nanoseconds for running ids, and timings holds the last measured
     * run; toggleTimer keeps the two in step.
     */
    final HashMap<Integer, Long> timers = new HashMap<Integer, Long>();
    final HashMap<Integer, Long> timings = new HashMap<Integer, Long>();
    boolean toggleActive;
    boolean needsRefresh;
    Player activeTarget;

    @Override
    public void onEnable() {
        instance = this;
        versionInfo = getServer();
        getLogger().addHandler(new ConsoleLogHandler(this));
        config = new ConfigManager();
        // One Settings object serves as the move listener, the Settings for the tasks and
        // RentaVel.API's fast-break state.
        settings = new Settings(this);
        listener = settings;
        RentaVel.API.fastBreakState = settings;
        players = getServer().getOnlinePlayers();
        onlinePlayers = players;
        // Fills ignoredMaterials once at start-up by scanning every material name.
        for (Material material : Material.values()) {
            if (material.name().endsWith("_ORE")) {
                ignoredMaterials.add(material);
            }
        }
        FeatureModule.initRegistry();
        new RayTrace();

        PluginManager manager = getServer().getPluginManager();
        manager.registerEvents(new EntityCleanupListener(this), this);
        manager.registerEvents(settings, this);
        ProtocolManager protocol = ProtocolLibrary.getProtocolManager();
        // The same plug-in is passed twice, and each listener handles only the packet types named
        // after the priority.
        protocol.addPacketListener(new PlayerMoveListener(this, this, ListenerPriority.NORMAL,
                PacketType.Play.Client.POSITION, PacketType.Play.Client.POSITION_LOOK));
        protocol.addPacketListener(new FlagPacketListener(this, this, ListenerPriority.NORMAL, PacketType.Play.Client.FLYING));
        protocol.addPacketListener(new DigPacketListener(this, this, ListenerPriority.NORMAL, PacketType.Play.Client.BLOCK_DIG));
        protocol.addPacketListener(new CounterPacketListener(this, this, ListenerPriority.NORMAL, PacketType.Play.Client.ARM_ANIMATION));
        // getPlugin returns null for a plug-in that is not loaded, so each optional listener is
        // registered only when its plug-in is present.
        if (manager.getPlugin("Heroes") != null) {
            manager.registerEvents(new SkillUseListener(), this);
        }
        if (manager.getPlugin("Magic") != null) {
            manager.registerEvents(new CastEventListener(), this);
        }
        if (manager.getPlugin("CrackShot") != null) {
            manager.registerEvents(new WeaponListener(), this);
        }

        BukkitScheduler scheduler = getServer().getScheduler();
        // These four start after one tick and repeat every tick; the eight below start after 20
        // ticks and repeat every 20, about once a second at full speed.
        scheduler.scheduleSyncRepeatingTask(this, new StatsTask(this), 1L, 1L);
        scheduler.scheduleSyncRepeatingTask(this, new PlayerTickTask(this, new ArrayList<String>()), 1L, 1L);
        scheduler.scheduleSyncRepeatingTask(this, new StaminaTask(this), 1L, 1L);
        scheduler.scheduleSyncRepeatingTask(this, new FlyCheckTask(settings), 1L, 1L);
        scheduler.scheduleSyncRepeatingTask(this, new ChunkUpdateTask(this), 20L, 20L);
        scheduler.scheduleSyncRepeatingTask(this, new CooldownTask(this), 20L, 20L);
        scheduler.scheduleSyncRepeatingTask(this, new PlayerUpdateTask(this), 20L, 20L);
        scheduler.scheduleSyncRepeatingTask(this, new ResetStateTask(this), 20L, 20L);
        scheduler.scheduleSyncRepeatingTask(this, new ToggleFlagTask(this), 20L, 20L);
        scheduler.scheduleSyncRepeatingTask(this, new ScoreDecayTask(settings), 20L, 20L);
        scheduler.scheduleSyncRepeatingTask(this, new MovementCheck(settings), 20L, 20L);
        scheduler.scheduleSyncRepeatingTask(this, new CacheResetTask(settings), 20L, 20L);
    }

    @Override
    public void onDisable() {
        // Features are shut first, then every task this plug-in scheduled is cancelled, then its
        // packet listeners are removed, so nothing reaches a disabled feature.
        FeatureModule.disableAll();
        getServer().getScheduler().cancelTasks(this);
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
    }

    /** Writes the bundled default of the named file into the data folder when it is not there yet. */
    public void saveDefaultResource(String name) {
        // With replace false, saveResource would not overwrite the file anyway; the check only
        // skips the call when the file already exists.
        if (!new File(getDataFolder(), name).exists()) {
            saveResource(name, false);
        }
    }

    public static Object invoke(Method method, Object target, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        // Checked reflection failures go to the caller, and an exception thrown by the method
        // arrives wrapped in InvocationTargetException.
        return method.invoke(target, args);
    }

    public static double distance(Location from, Location to) {
        // Bukkit's distance throws IllegalArgumentException when the two locations are in
        // different worlds.
        return from.distance(to);
    }

    /** Standing on a piston, which may push the player up. */
    static boolean isLifted(Player player) {
        // Looks at the block one below the feet and matches only the plain piston, not the sticky
        // one.
        return player.getLocation().add(0.0D, -1.0D, 0.0D).getBlock().getType() == Material.PISTON;
    }

    /** The ping the server measured for the player, in milliseconds. */
    public int getNmsPing(Player player) {
        return player.getPing();
    }

    /** The ping stretched by the server's lag: a server at half speed answers half as often. */
    public int getEstimatedPing(Player player) {
        // For example, a ping of 100 ms at tpsRatio 0.5 gives 200 ms, and at a ratio of 0 the raw
        // 100 ms is returned.
        return tpsRatio > 0.0D ? (int) (getNmsPing(player) / tpsRatio) : getNmsPing(player);
    }

    /** Starts the numbered timer, or stops it and keeps how long it ran. */
    void toggleTimer(int id) {
        // remove both reads and clears the start time: a first call starts the timer, a second
        // stores the elapsed nanoseconds, and a third starts it again.
        Long start = timers.remove(id);
        if (start == null) {
            timers.put(id, System.nanoTime());
        } else {
            timings.put(id, System.nanoTime() - start);
        }
    }

    /** The per-player check of the flags the packet listeners set. */
    void checkPlayer(Player player) {
        // Runs the check at once on the calling thread instead of scheduling it.
        new SkillCostTask(settings, player).run();
    }

    /** Keeps the player tracked and caches the chunks around the player for ChunkUpdateTask. */
    void updatePlayer(Player player) {
        if (!trackedPlayers.contains(player)) {
            trackedPlayers.add(player);
        }
        PlayerData data = PlayerData.get(player);
        Location at = player.getLocation();
        HashSet<Location> around = new HashSet<Location>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Shifting right by 4 floors the block coordinate to a chunk coordinate even for
                // negatives: block x -1 gives chunk -1, so dx and dz from -1 to 1 cover the 3 by 3
                // chunks around the player.
                Chunk chunk = at.getWorld().getChunkAt((at.getBlockX() >> 4) + dx, (at.getBlockZ() >> 4) + dz);
                // Keys each chunk by its corner at y 0 in block coordinates, so chunk -1 gives x
                // -16.
                Location key = new Location(at.getWorld(), chunk.getX() << 4, 0.0D, chunk.getZ() << 4);
                around.add(key);
                // A snapshot is taken only when the chunk first enters the area, so a cached chunk
                // keeps its state from that moment.
                if (!data.chunkCache.containsKey(key)) {
                    data.chunkCache.put(key, chunk.getChunkSnapshot());
                }
            }
        }
        // Drops the snapshots of chunks that left the 3 by 3 area, so the cache holds at most
        // nine.
        data.chunkCache.keySet().retainAll(around);
    }

    /** Forgets an entity that died or was unloaded; an unloaded one the plug-in tracks is removed. */
    void removeEntity(Entity entity, boolean died) {
        // Only an entity that did not die is removed from the world, and only if this plug-in
        // tracks or maps it.
        if (!died && (trackedEntities.contains(entity) || entityMap.containsKey(entity))) {
            entity.remove();
        }
        trackedEntities.remove(entity);
        entityMap.remove(entity);
        // Removing through the values view deletes one name whose entity this is.
        playerEntities.values().remove(entity);
    }

    /** Forgets a player who quit, with the entity the plug-in keeps for them. */
    void removePlayer(Player player) {
        // The data goes at once, while the two cleanup tasks run on the next tick; the test shows
        // the player's entity dies only after that tick.
        playerData.remove(player.getName());
        BukkitScheduler scheduler = getServer().getScheduler();
        scheduler.scheduleSyncDelayedTask(this, new EntityCleanupTask(this, player));
        scheduler.scheduleSyncDelayedTask(this, new PlayerRemovalTask2(this, player));
    }
}
