package anticheat;

import config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

import RentaVel.DragBackEvent;
import RentaVel.ViolationEvent;

/**
 * The checks' manager: their shared state, the world predicates they ask, the one violation and
 * set-back operations, and the move listener that feeds the movement checks.
 */
public class Settings implements Listener {
    /** The code's own switches; they stay false. */
    static boolean flowSwitch;
    static boolean altMode;
    static boolean debug;
    public static boolean enabled;
    static boolean controlFlag;
    static boolean flowFlag;

    final MainPlugin mainPlugin;
    final ConfigManager config;
    /** Answers the permission questions while the access check is enabled. */
    public final Settings accessChecker = this;
    /** Set while a move is replayed rather than made. */
    boolean ignoreMove;
    boolean settingBack;
    public boolean inWater;

    /**
     * Each of these is one second in nanoseconds.
     */
    final long hitWindow = 1000000000L;
    final long timeout = 1000000000L;
    final long breakDelay = 1000000000L;
    final long interval = 1000000000L;

    /** Names RentaVel.API exempts from the fast-break limit. */
    public final HashSet<String> exemptPlayers = new HashSet<String>();
    public final HashSet<String> exemptNames = new HashSet<String>();
    public final HashSet<String> debugNames = new HashSet<String>();
    public final HashSet<String> bufferValue = new HashSet<String>();
    public final HashSet<String> addedNames = new HashSet<String>();
    public final HashMap<Player, Location> lastBlockLocation = new HashMap<Player, Location>();
    public final HashMap<String, Long> lastBreakTimes = new HashMap<String, Long>();
    final HashSet<String> exempt = new HashSet<String>();
    final HashSet<String> skipOnce = new HashSet<String>();
    final HashSet<String> markedPlayers = new HashSet<String>();
    final HashSet<String> pendingNames = new HashSet<String>();
    final HashSet<String> pendingPlayers = new HashSet<String>();
    final HashSet<String> recentPlayers = new HashSet<String>();
    final HashSet<String> playerStates = new HashSet<String>();
    final HashSet<String> fallStates = new HashSet<String>();
    final HashSet<String> pendingLanding = new HashSet<String>();
    final HashSet<String> trackedStates = new HashSet<String>();
    final HashSet<String> trackedRecords = new HashSet<String>();
    final HashSet<String> trackedNames = new HashSet<String>();
    /** Names the packet listeners flagged, for the per-player check. */
    final ArrayList<String> flaggedPlayers = new ArrayList<String>();
    final HashMap<String, Double> violations = new HashMap<String, Double>();
    final HashMap<String, Double> fallCounts = new HashMap<String, Double>();
    final HashMap<String, Double> levels = new HashMap<String, Double>();
    final HashMap<String, Double> scores = new HashMap<String, Double>();
    final HashMap<String, Double> counters = new HashMap<String, Double>();
    final HashMap<String, Double> weights = new HashMap<String, Double>();
    final HashMap<String, Double> buffers = new HashMap<String, Double>();
    final HashMap<String, Double> ticks = new HashMap<String, Double>();
    final HashMap<String, Double> velocityAllowance = new HashMap<String, Double>();
    final HashMap<String, Double> cache = new HashMap<String, Double>();
    final HashMap<String, Long> lastSeen = new HashMap<String, Long>();
    final HashMap<String, Long> lastTimes = new HashMap<String, Long>();
    final HashMap<String, Long> skipUntil = new HashMap<String, Long>();
    final HashMap<String, Location> pistonOffsets = new HashMap<String, Location>();
    final HashMap<String, SpeedSampler> trackers = new HashMap<String, SpeedSampler>();
    final HashMap<Player, Location> groundLocations = new HashMap<Player, Location>();
    final HashMap<Player, Location> fallLocations = new HashMap<Player, Location>();

    Settings(MainPlugin mainPlugin) {
        this.mainPlugin = mainPlugin;
        this.config = MainPlugin.config;
    }

    /**
     * Records each move for the fly check, and its head move (the turn, the short way round, alone
     * and with the pitch) for RentaVel.API, and schedules the per-move checks; a replayed move
     * (ignoreMove) is recorded as dirty and starts no move check.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        PlayerData data = PlayerData.get(player);
        // The destination is cloned so a later change to the event does not alter the record.
        // Replayed moves are recorded too, marked by ignoreMove.
        data.history.add(new PositionRecord(MainPlugin.tps, System.currentTimeMillis() / 10L, event.getTo().clone(), ignoreMove));
        // The short way round: from yaw 350 to 10 the difference is 340, which folds to 20.
        double yaw = Math.abs(event.getTo().getYaw() - event.getFrom().getYaw()) % 360.0D;
        data.lastHeadMove2D = Math.min(yaw, 360.0D - yaw);
        // Example: a 20 degree turn with a 15 degree pitch change gives 25.
        data.lastHeadMove3D = Math.hypot(data.lastHeadMove2D, event.getTo().getPitch() - event.getFrom().getPitch());
        BukkitScheduler scheduler = Bukkit.getScheduler();
        // Only the fall past the first three blocks counts: a fall distance of 5 gives 2, and
        // under 3 gives 0.
        double fall = Math.max(0.0D, player.getFallDistance() - 3.0D);
        scheduler.scheduleSyncDelayedTask(mainPlugin, new FallDamageCheck(this, player, data, fall, event));
        // Example: safeY 80 and a move to 70 drop 10, over a fall distance of 5 plus 1, so the
        // damage task is scheduled.
        double dropped = data.safeY - event.getTo().getY();
        if (dropped > player.getFallDistance() + 1.0D) {
            scheduler.scheduleSyncDelayedTask(mainPlugin, new MovementDamageTask(this, data, player, dropped, event));
        }
        // The fall tasks above are scheduled for replayed moves as well. Only the move check is
        // skipped.
        if (ignoreMove) {
            return;
        }
        mainPlugin.movingPlayers.add(player.getName());
        // The move check runs one tick after the move.
        scheduler.scheduleSyncDelayedTask(mainPlugin, new MoveCheckTask(mainPlugin, player, event), 1L);
    }

    /**
     * The one violation operation: fires ViolationEvent and, unless a listener cancels it, counts the
     * violation, starts the punishment run for the player and tells the staff.
     */
    public void flag(Player player, String hack, String type, String details, String severity) {
        // The count is worked out before the event so listeners see the number this violation
        // would make. It is stored only when the event is not cancelled.
        int caught = mainPlugin.flaggedPlayers.getOrDefault(player.getName(), 0) + 1;
        ViolationEvent event = new ViolationEvent(player, hack, mainPlugin.getEstimatedPing(player),
                mainPlugin.getNmsPing(player), caught);
        Bukkit.getPluginManager().callEvent(event);
        if (event.cancelled) {
            return;
        }
        mainPlugin.flaggedPlayers.put(player.getName(), caught);
        // Each uncancelled flag schedules its own punishment run a second later.
        Bukkit.getScheduler().scheduleSyncDelayedTask(mainPlugin, new PlayerLogoutTask(mainPlugin, player), 20L);
        // Example: "Alice Fly type details high x2".
        sendMessage(player.getName() + " " + hack + " " + type + " " + details + " " + severity + " x" + caught);
    }

    /** The one alert line: logged, and sent to the staff who receive alerts. */
    public void sendMessage(String line) {
        mainPlugin.getLogger().info(line);
        for (Player staff : mainPlugin.players) {
            // Only online players whose names are in alertReceivers get the line. It is always
            // logged.
            if (mainPlugin.alertReceivers.contains(staff.getName())) {
                staff.sendMessage(line);
            }
        }
    }

    /**
     * The one set-back operation: fires DragBackEvent and, unless a listener cancels it, moves the
     * player to the target, which becomes the safe height for the fall check, and, when notify is
     * set, sends the event's message.
     */
    void setBack(Player player, Location target, String message, boolean notify) {
        DragBackEvent event = new DragBackEvent(player, message, mainPlugin.getEstimatedPing(player),
                mainPlugin.getNmsPing(player), player.getLocation(), target.clone(), message);
        Bukkit.getPluginManager().callEvent(event);
        if (event.cancelled) {
            return;
        }
        // Teleports to the event's destination, so a listener may move the target.
        player.teleport(event.getTo());
        // onMove measures drops from this height.
        PlayerData.get(player).safeY = event.getTo().getY();
        if (notify) {
            player.sendMessage(event.dragbackMessage);
        }
    }

    /** The checks' one exemption: a Magic spell or Heroes skill, or a CrackShot weapon, in use. */
    public boolean isExempt(Player player) {
        // Reads MainPlugin's static sets, not this class's exemptPlayers field of the same name.
        return MainPlugin.casters.contains(player.getName()) || MainPlugin.exemptPlayers.contains(player.getName());
    }

    public boolean isAllowed(Player player) {
        return player.isOp();
    }

    public boolean hasBypass(Player player) {
        return player.isOp();
    }

    /** May fly, so its movement is not checked. */
    boolean isMovementExempt(Player player) {
        return player.getAllowFlight();
    }

    /** Takes no damage in its game mode. */
    boolean isDamageExempt(Player player) {
        return player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR;
    }

    /** In liquid, a cobweb or on something to climb, which break a fall. */
    boolean isEnvironmentExempt(Player player) {
        return isExemptLocation(player.getLocation(), false);
    }

    /** In liquid, where neither vertical speed is checked nor speed builds up. */
    boolean isSkipped(Player player) {
        return player.getLocation().getBlock().isLiquid();
    }

    /** Standing on a slime block, which bounces the player up. */
    boolean isBoosted(Player player) {
        return player.getLocation().add(0.0D, -1.0D, 0.0D).getBlock().getType() == Material.SLIME_BLOCK;
    }

    /** Lifted by levitation. */
    boolean isLiftedHigh(Player player) {
        return player.getActivePotionEffects().stream().anyMatch(e -> e.getType() == PotionEffectType.LEVITATION);
    }

    /** On a ladder or vine. */
    boolean isClimbing(Player player) {
        Material feet = player.getLocation().getBlock().getType();
        return feet == Material.LADDER || feet == Material.VINE;
    }

    /** No solid block just below the location. */
    boolean isInAir(Player player, Location location) {
        return !location.clone().add(0.0D, -0.1D, 0.0D).getBlock().getType().isSolid();
    }

    boolean checkGround(Player player) {
        return !isInAir(player, player.getLocation());
    }

    /** A solid block beside the location at its level or the one below, and above it when asked. */
    boolean isSolidNear(Location location, boolean above) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // dy runs over -1 and 0, or -1 to 1 when above is set: 16 or 24 blocks around the
                // centre column.
                for (int dy = -1; dy <= (above ? 1 : 0); dy++) {
                    // The centre column is skipped, so the player's own blocks never count.
                    if ((dx != 0 || dz != 0) && location.clone().add(dx, dy, dz).getBlock().getType().isSolid()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A solid block over the player's head. */
    boolean hasBlockAbove(Player player) {
        return player.getLocation().add(0.0D, 2.0D, 0.0D).getBlock().getType().isSolid();
    }

    /** The highest solid block at or below the location (the lowest block of the world if none), at its x and z. */
    Location getGroundLocation(Location location) {
        Location ground = location.clone();
        // Snaps to the block's level first: y 70.6 starts the search at 70.
        ground.setY(location.getBlockY());
        // The search stops at y 0 even when nothing there is solid.
        while (ground.getY() > 0.0D && !ground.getBlock().getType().isSolid()) {
            ground.add(0.0D, -1.0D, 0.0D);
        }
        return ground;
    }

    /** How high the location is above the ground below it. */
    double measure(Location location, Player player) {
        // Example: y 70 over stone at 64 gives 70 - 64 - 1 = 5. Standing on that stone at 65 gives
        // 0.
        return location.getY() - getGroundLocation(location).getY() - 1.0D;
    }

    /** How many whole blocks the player is above the ground. */
    int getHeightBonus(Player player) {
        // The cast drops the fraction toward zero: 5.9 gives 5.
        return (int) measure(player.getLocation(), player);
    }

    /** The height to add to the location to stand on the ground below the block. */
    double blockOffset(Block block, Location location) {
        // Example: ground at 64 and a location at 70 give 64 + 1 - 70 = -6.
        return getGroundLocation(block.getLocation()).getY() + 1.0D - location.getY();
    }

    /** Water, lava, a cobweb or something to climb at the location, or below it when asked. */
    boolean isExemptLocation(Location location, boolean below) {
        Block block = location.getBlock();
        Material type = block.getType();
        // && binds tighter than ||, so the block below is asked about only when below is set, and
        // only one level down.
        return block.isLiquid() || type == Material.COBWEB || type == Material.LADDER || type == Material.VINE
                || below && isExemptLocation(location.clone().add(0.0D, -1.0D, 0.0D), false);
    }

    /** Ice below the location, on which speed builds up. */
    boolean isRampLocation(Location location) {
        Material below = location.clone().add(0.0D, -1.0D, 0.0D).getBlock().getType();
        // Plain ice here. Packed and blue ice count through the faster check.
        return below == Material.ICE || isFastRampLocation(location);
    }

    /** Packed or blue ice below the location, on which speed builds up faster. */
    boolean isFastRampLocation(Location location) {
        Material below = location.clone().add(0.0D, -1.0D, 0.0D).getBlock().getType();
        return below == Material.PACKED_ICE || below == Material.BLUE_ICE;
    }

    boolean isRampActive(Player player) {
        return player.isSprinting();
    }

    Location toBlockLocation(Location location) {
        return location.getBlock().getLocation();
    }

    Location toVector(Location location) {
        return location.clone();
    }

    void increase(String name, HashMap<String, Double> values) {
        // An absent name starts at 0, so the first call stores 1.
        values.put(name, values.getOrDefault(name, 0.0D) + 1.0D);
    }

    void decrease(String name, HashMap<String, Double> values, double amount) {
        // An absent name is left absent rather than made negative.
        if (values.containsKey(name)) {
            values.put(name, values.get(name) - amount);
            // A value that goes below zero is removed, while exactly zero stays. Example: 0.2 less
            // 0.5 removes the name.
            if (values.get(name) < 0.0D) {
                values.remove(name);
            }
        }
    }

    /** Drops the cached values so they are worked out anew. */
    void refresh() {
        cache.clear();
    }
}
