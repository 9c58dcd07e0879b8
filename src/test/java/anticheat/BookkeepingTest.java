/*
 * Tests the plug-in's bookkeeping by starting with two joined players and advancing server ticks.
 * Each test then asserts the counters, caches and maps that the scheduled tasks and listeners
 * leave behind. caught lists the names flagged so far, in the order the violations came. Static
 * maps and the token are reset before each test, because static fields outlive the plug-in
 * instance of the previous test.
 */
package anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BookkeepingTest extends PluginTest {
    Player alice;
    Player bob;

    @BeforeEach
    void joinTwo() {
        // Static fields keep their values from the previous test, so they are reset here.
        MainPlugin.cooldowns.clear();
        MainPlugin.scores.clear();
        MainPlugin.token = 0L;
        // Both players stand in chunk (0, 0): Alice at block 0 and Bob at block 8.
        alice = join("Alice", 0.5, 64, 0.5);
        bob = join("Bob", 8.5, 64, 8.5);
    }

    List<String> caught() {
        // Names in the order the violations were recorded, one per violation.
        return violations.stream().map(v -> v.getPlayer().getName()).toList();
    }

    LivingEntity zombie(int xz) {
        // Spawns at x and z equal to xz, so zombie(40), zombie(41) and zombie(42) lie in chunk (2,
        // 2), and zombie(2) and zombie(9) lie in chunk (0, 0).
        return world.spawnEntity(new Location(world, xz, 64, xz), EntityType.ZOMBIE);
    }

    @Test
    void statsTaskMeasuresTpsUpdatesPlayersAndDecaysScores() {
        // A ladder at Alice's feet and stone two blocks above them, with packed ice under Bob.
        world.setType(0, 64, 0, Material.LADDER);
        world.setType(0, 66, 0, Material.STONE);
        world.setType(8, 63, 8, Material.PACKED_ICE);
        bob.setSneaking(true);
        bob.setSprinting(true);
        plugin.scoresByName.put("Alice", 0.0D);
        plugin.scoresByName.put("Ghost", 0.07D);
        plugin.scoresByPlayer.put(bob, 0.7D);
        server.advance(1);
        assertEquals(0.5D, MainPlugin.tps);
        // One run takes 0.5 from a player score: 0.7 becomes 0.2.
        assertEquals(0.2D, plugin.scoresByPlayer.get(bob), 1e-9);
        assertEquals(0.07D, plugin.scoresByName.get("Ghost"), 1e-9, "the first clean flags Alice, whose removal ends that run");
        server.advance(22);
        // the clock's second and the clean's second have passed, however long the ticks took
        StatsTask stats = (StatsTask) server.getScheduler().getPendingTasks().get(0).runnable;
        plugin.scoresByName.put("Ghost", 0.07D);
        plugin.scoresByPlayer.put(bob, 0.2D);
        // Zeroing both clocks makes the next tick count as a new second for the clock and for the
        // clean.
        stats.lastSeconds = 0L;
        stats.lastCleanNanos = 0L;
        server.advance(1);
        assertTrue(MainPlugin.tps > 0.5D && MainPlugin.tps <= 20.0D);
        assertEquals(MainPlugin.tps / 20.0D, MainPlugin.tpsRatio);
        // Name scores fall by 0.05, so 0.07 becomes 0.02; Bob's 0.2 would drop below zero, so his
        // entry is removed.
        assertEquals(0.02D, plugin.scoresByName.get("Ghost"), 1e-9);
        assertEquals(Map.of(), plugin.scoresByPlayer);
        server.advance(1);
        assertEquals(0.02D, plugin.scoresByName.get("Ghost"), 1e-9, "not again within the second");
        assertEquals(List.of("Alice"), caught());
        PlayerData a = PlayerData.get(alice), b = PlayerData.get(bob);
        assertEquals(-2.4D, a.bufferValue, 1e-9);
        assertEquals(List.of(true, true, true, false), List.of(a.exempt, a.inWater, a.onGround, a.sneaking));
        assertEquals(List.of(false, false, true, true), List.of(b.exempt, b.inWater, b.onGround, b.sneaking));
        // 24/58 is about 0.414.
        assertEquals(24 / 58.0D, b.prevX, 1e-9);
        assertEquals(24 / 58.0D, b.prevY, 1e-9);
        assertEquals(1.0D, b.prevZ, "capped at 1");

        // Set above 20 to check the cap on the next measurement.
        MainPlugin.tps = 40.0D;
        alice.setOnline(false);
        stats.lastSeconds = 0L;
        server.advance(21);
        assertTrue(MainPlugin.tps <= 20.0D, "capped at 20");
        // StatsTask drops her, PlayerTickTask adds her again: the stand-in still lists her
        assertEquals(List.of(bob, alice), plugin.trackedPlayers);
        assertEquals(-2.4D, a.bufferValue, 1e-9, "offline");
    }

    @Test
    void playerTickTaskDecaysBuffersCooldownsDelaysAndFalls() {
        setConfig(0.5D);
        world.setType(8, 64, 8, Material.WATER);
        PlayerData a = PlayerData.get(alice);
        a.bufferValue = 3.0D;
        MainPlugin.cooldowns.put("Alice", 1.2D);
        plugin.delays.put("Alice", 0.5D);
        Map<Player, Location> falls = MainPlugin.settings.fallLocations;
        falls.put(alice, new Location(world, 0.5, 80, 0.5));
        falls.put(bob, new Location(world, 8.5, 80, 8.5));
        server.advance(1);
        // One tick takes 0.5 from the cooldown, 1.2 down to 0.7, and 0.2 from the delay, 0.5 down
        // to 0.3.
        assertEquals(0.7D, MainPlugin.cooldowns.get("Alice"), 1e-9);
        assertEquals(0.3D, plugin.delays.get("Alice"), 1e-9);
        // Alice's recorded fall height drops 1.5 a tick: 80 to 78.5, then 75.5 after two more
        // ticks.
        assertEquals(78.5D, falls.get(alice).getY());
        assertFalse(falls.containsKey(bob), "dropped in water");
        server.advance(2);
        assertEquals(0.5D, a.bufferValue, 1e-9, "both tasks take 0.5");
        assertEquals(Map.of(), MainPlugin.cooldowns);
        assertEquals(Map.of(), plugin.delays);
        assertEquals(75.5D, falls.get(alice).getY());
        server.advance(2);
        assertEquals(0.0D, a.bufferValue, "held at 0");
    }

    @Test
    void playerTickTaskFlagsPotionSpeedAndActionCounts() {
        setConfig(true);
        alice.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
        bob.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
        Player carol = join("Carol", 16.5, 64, 16.5);
        carol.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
        PlayerData b = PlayerData.get(bob);
        // Bob's speed of 2.0 is later lowered by hits rather than raised by his potion.
        b.speed = 2.0D;
        PlayerData.get(alice).count = 11;
        plugin.actionCounts.put("Alice", 3);
        plugin.actionCounts.put("Bob", 0);
        server.advance(1);
        assertEquals(List.of("Alice", "Alice"), caught(), "a count over 10, then the actions");
        assertEquals(List.of(3, 0), List.of(PlayerData.get(alice).clicks, b.clicks));
        assertEquals(Map.of(), plugin.actionCounts);
        // Fourteen swings, one per tick, each counted as an action for Bob.
        for (int i = 0; i < 14; i++) {
            protocol.receiveClientPacket(bob, new PacketContainer(PacketType.Play.Client.ARM_ANIMATION));
            server.advance(1);
        }
        assertEquals(List.of(5.0D, 5.0D), List.of(PlayerData.get(alice).speed, PlayerData.get(carol).speed), "each player every third tick");
        assertEquals(List.of(3, 1), List.of(Collections.frequency(caught(), "Alice"), Collections.frequency(caught(), "Carol")), "potion speed without hits");
        assertEquals(14, Collections.frequency(caught(), "Bob"), "each swing is an action over the limit 0");
        // Fifteen ticks at one check every third tick make five checks: 2.0 minus 5 times 0.25 is
        // 0.75.
        assertEquals(0.75D, b.speed, "hits: -0.25 a check");
    }

    @Test
    void updateDecayAndCooldownTasksRunEverySecond() {
        setConfig(5.0D);
        MainPlugin.scores.put("Alice", 1.5D);
        MainPlugin.cooldowns.put("Ghost", 1.5D);
        plugin.exemptNames.add("Bob");
        Settings s = MainPlugin.settings;
        s.scores.put("Alice", 1.0D);
        s.counters.put("Alice", 1.5D);
        s.weights.put("Alice", 6.0D);
        s.buffers.put("Alice", 0.2D);
        s.ticks.put("Alice", 0.5D);
        // Twenty ticks are one run of every per-second task.
        server.advance(20);
        assertEquals(List.of("Bob"), caught());
        assertNull(bob.getKickMessage());
        assertEquals(new Vector(0.5, 64, 0.5), plugin.lastPositions.get("Alice"));
        // Each run takes 1.0: 1.5 becomes 0.5, then -0.5, and the next run removes it.
        assertEquals(Map.of("Alice", 0.5D), MainPlugin.scores);
        assertEquals(Map.of("Ghost", 0.5D), MainPlugin.cooldowns);
        // The settings' scores lose 0.5, counters and weights lose 1.0 and 5.0, and the 0.2 buffer
        // and 0.5 tick entries are removed.
        assertEquals(List.of(Map.of("Alice", 0.5D), Map.of("Alice", 0.5D), Map.of("Alice", 1.0D), Map.of(), Map.of()),
                List.of(s.scores, s.counters, s.weights, s.buffers, s.ticks));

        // With the switch on, the next second kicks Bob, who was flagged while exempt by name.
        setConfig(true);
        server.advance(20);
        assertEquals("", bob.getKickMessage(), "kicked");
        assertFalse(bob.isOnline());
        assertEquals(Map.of("Alice", -0.5D), MainPlugin.scores);

        PlayerData a = PlayerData.get(alice);
        // Setting inBlock checks that the next update is skipped and the one after clears it.
        a.inBlock = true;
        server.advance(20);
        assertEquals(Map.of(), MainPlugin.scores);
        assertEquals(Map.of(), MainPlugin.cooldowns, "-0.5 after the second run, dropped on the third");
        assertTrue(a.inBlock, "fifth update skipped");
        server.advance(20);
        assertFalse(a.inBlock);
        assertEquals(1.0D, a.verticalSpeed);
        assertEquals(List.of("Bob", "Bob", "Alice"), caught());
        server.advance(20);
        assertEquals(0.0D, a.verticalSpeed, "decays once out of the block");
    }

    @Test
    void resetToggleAndCacheTasksRunOnceScheduled() {
        Map<String, Double> cache = MainPlugin.settings.cache;
        // Set on SpeedSampler; the first second copies it into MainPlugin.token.
        SpeedSampler.token = 42L;
        plugin.activeTarget = alice;
        cache.put("x", 1.0D);
        server.advance(20);
        assertEquals(42L, MainPlugin.token);
        assertEquals(alice, plugin.activeTarget);
        assertFalse(plugin.needsRefresh);
        assertEquals(Map.of(), cache);

        // no players: only CacheResetTask clears the cache
        server.removePlayer(alice);
        server.removePlayer(bob);
        plugin.toggleActive = true;
        cache.put("x", 1.0D);
        server.advance(20);
        assertNull(plugin.activeTarget);
        assertTrue(plugin.needsRefresh);
        assertEquals(Map.of("x", 1.0D), cache, "1 s after the clear");
        server.advance(40);
        assertEquals(Map.of(), cache, "3 s after the clear, well past its 2 s");
    }

    @Test
    void entityCleanupForgetsDeadAndUnloadedEntitiesAndQuitters() {
        // Only tracked (40) and mapped (41) sit in an unloaded chunk and are known to the plug-in;
        // other (42) is in the same chunk but untracked, so it survives.
        LivingEntity dead = zombie(2), tracked = zombie(40), mapped = zombie(41), other = zombie(42), bobs = zombie(9);
        plugin.trackedEntities.addAll(List.of(dead, tracked));
        plugin.playerEntities.put("Alice", dead);
        plugin.entityMap.put(mapped, alice);
        plugin.playerEntities.put("Bob", bobs);
        server.advance(1);
        // Twenty damage kills a zombie before its death event is fired.
        dead.damage(20.0D);
        manager.callEvent(new EntityDeathEvent(dead));
        assertEquals(List.of(tracked), plugin.trackedEntities);
        assertEquals(Map.of("Bob", bobs), plugin.playerEntities);

        // Unloading chunk (2, 2) removes the two known zombies from the world and empties both
        // lists.
        manager.callEvent(new ChunkUnloadEvent(world.getChunkAt(2, 2)));
        assertEquals(List.of(true, true, false), List.of(tracked.isDead(), mapped.isDead(), other.isDead()));
        assertEquals(List.of(), plugin.trackedEntities);
        assertEquals(Map.of(), plugin.entityMap);

        // The player data goes at once, but Bob's zombie in chunk (0, 0) dies only on the next
        // tick, when the scheduled cleanup runs.
        server.removePlayer(bob);
        assertFalse(plugin.playerData.containsKey("Bob"));
        assertFalse(bobs.isDead());
        server.advance(1);
        assertTrue(bobs.isDead());
        assertEquals(Map.of(), plugin.playerEntities);
        assertEquals(List.of(alice), plugin.trackedPlayers);
    }
}
