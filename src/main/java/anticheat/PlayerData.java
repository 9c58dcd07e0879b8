/*
 * Holds one player's movement, combat and block state and keeps these records in
 * MainPlugin.instance.playerData, keyed by player name. get returns the stored record or, outside
 * alternate mode, builds and stores one through create; create refuses to overwrite and returns
 * null for a name that is already present. bumpStreak and decayStreak move the streak counter,
 * which normal mode keeps between 0 and 3. Jumps, chunk snapshots, the chunk cache and listeners
 * use concurrent collections, while history, nearby entities and speed samples use plain lists.
 */
package anticheat;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerData {
    static int instances;
    static long lastUpdate;

    CopyOnWriteArrayList<SpellStat> jumps;
    ArrayList<PositionRecord> history;
    long sinceTime;
    int count;
    /**
     * Raised by the packet listeners on each packet they count.
     */
    int hitCount;
    int tickCounter;
    double speed;
    boolean flagged;
    long lastTime;
    CopyOnWriteArrayList<ChunkSnapshot> chunkSnapshots;
    ConcurrentHashMap<Location, ChunkSnapshot> chunkCache;

    Player player;
    double distance;
    CopyOnWriteArrayList<Region> listeners;
    ArrayList<Entity> nearbyEntities;
    boolean moved;
    double lastDistance;
    public long lastSwing;
    public long lastBreak;
    public int blockCount;

    boolean inWater;
    boolean onGround;
    boolean sneaking;
    boolean flying;

    double velocityY;
    double fallDistance;
    double lastYaw;

    Location lastLocation;

    boolean alerted;

    public boolean exempt;

    double offsetX;
    double offsetY;
    double offsetZ;

    double prevX;
    double prevY;
    double prevZ;

    double speedX;
    double speedY;
    double speedZ;

    double accel;

    Vector velocity;
    double lastPitch;
    public Vector direction;

    public Location safeLocation;
    public Location setbackLocation;
    public boolean teleporting;

    double lastHeight;

    Entity lastEntity;

    Entity targetEntity;

    Entity vehicle;
    Entity mount;
    public double maxSpeed;
    public double lastHeadMove3D;
    public ArrayList<Double> speedSamples;
    public double lastHeadMove2D;
    public int clicks;
    public double lastDelta;
    Location lastSafe;
    public boolean inBlock;
    public double verticalSpeed;
    public int streak;
    public double lastJump;
    public double knockback;
    public boolean fly;
    public boolean climbing;
    public Location spawnLocation;
    public long joinTime;
    public double reach;
    public Location fromLocation;
    public Location toLocation;
    public double bufferValue;
    public Location respawnLocation;
    public Location bedLocation;
    public double hitDistance;
    public double moveDistance;
    public Location lastBlockLocation;
    public Block lastBlock;

    /**
     * Starts every assigned field at zero, false, null or an empty collection and velocity at a
     * zero vector; fields not set here, such as tickCounter, lastLocation and direction, keep
     * Java's defaults.
     */
    public PlayerData(Player player) {
        speedSamples = new ArrayList<Double>();
        lastSafe = null;
        inBlock = false;
        verticalSpeed = 0.0;
        streak = 0;
        lastJump = 0.0;
        knockback = 0.0;
        fly = false;
        climbing = false;
        spawnLocation = null;
        joinTime = 0L;
        reach = 0.0;
        moveDistance = 0.0;
        bufferValue = 0.0;
        respawnLocation = null;
        bedLocation = null;
        lastBlockLocation = null;
        lastBlock = null;
        jumps = new CopyOnWriteArrayList<SpellStat>();
        history = new ArrayList<PositionRecord>();
        sinceTime = 0L;
        count = 0;
        hitCount = 0;
        speed = 0.0;
        this.flagged = false;
        this.lastTime = 0;
        chunkSnapshots = new CopyOnWriteArrayList<ChunkSnapshot>();
        chunkCache = new ConcurrentHashMap<Location, ChunkSnapshot>();
        this.distance = 0.0;
        listeners = new CopyOnWriteArrayList<Region>();
        nearbyEntities = new ArrayList<Entity>();
        this.moved = false;
        this.lastDistance = 0.0;
        this.lastSwing = 0L;
        this.lastBreak = 0L;
        this.blockCount = 0;
        this.inWater = false;
        this.onGround = false;
        this.sneaking = false;
        this.flying = false;
        this.velocityY = 0.0;
        this.fallDistance = 0.0;
        this.lastYaw = 0.0;
        
        this.alerted = false;
        this.exempt = false;
        this.offsetX = 0.0;
        this.offsetY = 0.0;
        this.offsetZ = 0.0;

        this.prevX = 0.0;
        this.prevY = 0.0;
        this.prevZ = 0.0;

        this.speedX = 0.0;
        this.speedY = 0.0;
        this.speedZ = 0.0;

        this.accel = 0.0;

        this.velocity = new Vector(0, 0, 0);
        this.lastPitch = 0.0;
        
        this.teleporting = false;

        this.lastHeight = 0.0;
        this.lastEntity = null;
        this.targetEntity = null;
        this.vehicle = null;
        this.mount = null;
        this.maxSpeed = 0.0;
        this.lastHeadMove3D = 0.0;
        this.lastHeadMove2D = 0.0;
        this.clicks = 0;
        this.lastDelta = 0.0;
        this.player = player;
    }

    /**
     * In alternate mode no record is ever created here, so the map's lookup result is returned as
     * is even for an unknown name; otherwise a missing name goes through create.
     */
    public static PlayerData get(final Player player) {
        // Check player
        if (Settings.altMode || MainPlugin.instance.playerData.containsKey(player.getName())) {
            return MainPlugin.instance.playerData.get(player.getName());
        } else {
            return create(player);
        }

    }

    /**
     * Returns null rather than replacing a stored record, so callers that may meet an existing
     * player should go through get.
     */
    public static PlayerData create(final Player player) {
        if (MainPlugin.instance.playerData.containsKey(player.getName())) return null;
        PlayerData data = new PlayerData(player);
        MainPlugin.instance.playerData.put(player.getName(), data);
        return data;
    }

    public boolean ignored = false;
    /** Height of the last position FallDamageCheck found safe. */
    public double safeY;
    /** Set to force MovementCheck's set-back on its next run. */
    public boolean fixed;

    /**
     * From 3 the increment gives 4, which is cut back to 3; in alternate mode every call leaves
     * the streak at 3.
     */
    public void bumpStreak() {
        this.streak++;
        if(Settings.altMode || this.streak > 3) {
            this.streak = 3;
        }
    }

    /**
     * Normal mode returns true only when the decrement goes below zero and resets it to 0, so 0
     * returns true and stays 0 while 2 becomes 1 and returns false. Alternate mode has no floor
     * and reports whether the new value is odd: 3 becomes 2 and false, 0 becomes -1 and true.
     */
    public boolean decayStreak() {
        this.streak--;
        if(Settings.altMode) {
            return (this.streak & 1) != 0;
        }
        if(this.streak < 0) {
            this.streak = 0;
            return true;
        }
        return false;
    }
}
