/*
 * Tests the movement side of the plugin: move recording into PlayerData histories, the fly,
 * movement and fall checks that set players back, damage and flag them, and the per-tick task that
 * tracks moving players. Players are moved with server.movePlayer so move events fire; teleport
 * and direct field edits stand in for moves that should bypass them. Results are read from the
 * recorded violation and setback events, filtered per player, and from PlayerData, Settings and
 * MovementCheck maps. Many assertions depend on exact tick counts passed to server.advance, so
 * changing a step's order or tick count shifts the expected values.
 */
package anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class MovementTest extends PluginTest {
    Location at(double x, double y, double z) {
        // The location has zero yaw and pitch, so comparisons with setback targets only match
        // positions.
        return new Location(world, x, y, z);
    }

    /** Stone at y 69 around (x, x) to stand on at y 70. */
    void platforms(int... xs) {
        // x is used for both axes, so each 3 by 3 platform is centred under (x + 0.5, 70, x +
        // 0.5), where the tests join players.
        for (int x : xs) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    world.setType(x + dx, 69, x + dz, Material.STONE);
                }
            }
        }
    }

    long caught(Player player) {
        // Matches by identity, so only events carrying this exact Player object count.
        return violations.stream().filter(e -> e.getPlayer() == player).count();
    }

    List<Location> setBacks(Player player) {
        return setBacks.stream().filter(e -> e.getPlayer() == player).map(e -> e.getTo()).collect(Collectors.toList());
    }

    void moveAll(double dx, double dy, Player... players) {
        for (Player player : players) {
            // Adding to getLocation keeps z, yaw and pitch, and going through movePlayer fires a
            // move event, unlike teleport.
            server.movePlayer(player, player.getLocation().add(dx, dy, 0));
        }
    }

    void act(Player player, boolean on) {
        // All three states flip together, and the stamina test reads them as one combined action.
        player.setBlocking(on);
        player.setSprinting(on);
        player.setSneaking(on);
    }

    @Test
    void moveListenerRecordsMovesAndSchedulesMoveTasks() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player mallory = join("Mallory", 8.5, 70, 8.5);
        server.advance(3);
        // dirty replays; grounded ones are dropped
        assertEquals(0, PlayerData.get(alice).history.size());
        assertTrue(PlayerData.get(mallory).history.stream().allMatch(r -> r.dirty && r.location.getY() == 70));

        // Timestamps are in hundredths of a second (milliseconds / 10), so the record's value must
        // fall between the two samples.
        long before = System.currentTimeMillis() / 10L;
        server.movePlayer(alice, at(1.5, 64, 0.5));
        server.movePlayer(mallory, at(8.5, 64, 8.5));
        PositionRecord record = PlayerData.get(alice).history.get(0);
        assertEquals(List.of(MainPlugin.tps, at(1.5, 64, 0.5), false), List.of(record.tps, record.location, record.dirty));
        assertTrue(record.timestamp >= before && record.timestamp <= System.currentTimeMillis() / 10L);
        assertEquals(Set.of("Alice", "Mallory"), plugin.movingPlayers);
        // Skips the first 14 pending tasks. Each of the two moves schedules a fall check and a
        // move task, and only Mallory, who dropped from 70 to 64, also gets a MovementDamageTask.
        assertEquals(List.of("FallDamageCheck", "MoveCheckTask", "FallDamageCheck", "MovementDamageTask", "MoveCheckTask"), server.getScheduler()
                .getPendingTasks().stream().skip(14).map(t -> t.runnable.getClass().getSimpleName()).collect(Collectors.toList()));
    }

    @Test
    void flyCheckSetsBackAndDamagesRisersButNotFlyingClimbingOrExemptOnes() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player mallory = join("Mallory", 8.5, 64, 8.5);
        Player bob = join("Bob", 4.5, 64, 4.5);
        Player carol = join("Carol", 12.5, 64, 12.5);
        Player dave = join("Dave", 16.5, 64, 16.5);
        bob.setFlying(true);
        world.setType(12, 70, 12, Material.LADDER);
        world.setType(12, 80, 12, Material.LADDER);
        MainPlugin.casters.add("Dave");
        // Bob flies, Carol rises along ladders at y 70 and 80, and Dave is a caster, so of the
        // four risers only Mallory should be judged.
        server.advance(18);
        moveAll(0, 6, mallory, bob, carol, dave);
        server.advance(3); // PlayerUpdateTask keeps y 70 as the last position
        moveAll(0, 10, mallory, bob, carol, dave);
        server.advance(1);
        assertEquals(List.of(), setBacks, "records younger than a second wait");
        // the fly check judges records a second old: age them, however long the ticks took
        PlayerData.get(mallory).history.replaceAll(r -> new PositionRecord(r.tps, r.timestamp - 100L, r.location, r.dirty));
        server.advance(1);
        // Mallory is flagged once, her fall count becomes 1 and her health drops from 20 to 4.
        assertEquals(List.of(1L, 1.0D, 4.0D), List.of(caught(mallory), MainPlugin.settings.fallCounts.get("Mallory"), mallory.getHealth()));
        assertEquals(List.of(at(8.5, 64, 8.5)), setBacks(mallory), "ground under the record");
        assertEquals(List.of(0L, List.of(), 20.0D), List.of(caught(alice), setBacks(alice), alice.getHealth()));
        for (Player player : List.of(bob, carol, dave)) {
            // The exempt risers stay at y 80, uncaught and with empty histories.
            assertEquals(List.of(80.0D, 0L, 0), List.of(player.getLocation().getY(), caught(player), PlayerData.get(player).history.size()));
        }
    }

    @Test
    void movementCheckSetsBackRisesAndFastFallsAndFlagsRepeats() {
        setConfig(true);
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player mallory = join("Mallory", 8.5, 64, 8.5);
        Player bob = join("Bob", 4.5, 64, 4.5);
        Player carol = join("Carol", 12.5, 80, 12.5);
        Player dave = join("Dave", 16.5, 64, 16.5);
        bob.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 100, 0));
        dave.setFlying(true);
        MainPlugin.casters.add("Carol"); // no fly or fall checks
        // Pending task index 10 is the MovementCheck; keeping a reference lets the test read its
        // violationLevels and locations maps.
        MovementCheck check = (MovementCheck) server.getScheduler().getPendingTasks().get(10).runnable;
        server.advance(20);
        server.movePlayer(alice, at(1.5, 64, 0.5));
        // Alice walks level, Mallory rises 0.5, Bob rises 1 with jump boost, Carol drops 16 from y
        // 80, and Dave flies up 5.
        server.movePlayer(mallory, at(8.5, 64.5, 8.5));
        server.movePlayer(bob, at(4.5, 65, 4.5));
        server.movePlayer(carol, at(12.5, 64, 12.5));
        server.movePlayer(dave, at(16.5, 69, 16.5));
        server.advance(20);
        assertEquals(at(8.5, 64, 8.5), mallory.getLocation(), "last place, then ground");
        // The first rise sets Mallory's level to 1.0 without raising a violation.
        assertEquals(List.of(1.0D, 0L), List.of(check.violationLevels.get("Mallory"), caught(mallory)));
        assertEquals(List.of(at(12.5, 80, 12.5)), setBacks(carol), "fell 16 > limit 10");
        assertEquals(List.of(List.of(), List.of(), at(16.5, 69, 16.5)), List.of(setBacks(bob), setBacks(dave), dave.getLocation()));
        server.advance(20);
        // Twenty ticks without an offence decay the level from 1.0 to 0.95.
        assertEquals(0.95D, check.violationLevels.get("Mallory"), 1e-9);
        server.movePlayer(mallory, at(8.5, 64.5, 8.5));
        server.advance(20);
        assertEquals(List.of(at(8.5, 64, 8.5), 1L), List.of(mallory.getLocation(), caught(mallory)));
        // A second rise adds 1 for 1.95, which is enough to raise one violation. Alice never gets
        // a level, but her last location is kept.
        assertEquals(1.95D, check.violationLevels.get("Mallory"), 1e-9);
        assertEquals(List.of(0L, List.of(), false, at(1.5, 64, 0.5)),
                List.of(caught(alice), setBacks(alice), check.violationLevels.containsKey("Alice"), check.locations.get("Alice")));
    }

    @Test
    void fallCheckSetsBackAndDamagesANoFallPlayer() {
        setConfig(true);
        platforms(0, 8);
        Player alice = join("Alice", 0.5, 70, 0.5);
        Player mallory = join("Mallory", 8.5, 70, 8.5);
        server.advance(3);
        // Two blocks east takes both players off their platforms, then they drop 3. Clearing
        // Mallory's fall distance makes the drop look as if she took no fall.
        moveAll(2, 0, alice, mallory);
        server.advance(1);
        moveAll(0, -3, alice, mallory);
        mallory.setFallDistance(0);
        server.advance(1);
        // Mallory is set back to the ground at y 64 and loses 3 health, 20 to 17, but is not
        // flagged yet.
        assertEquals(List.of(at(10.5, 64, 8.5), 17.0D, 0L), List.of(setBacks(mallory).get(0), mallory.getHealth(), caught(mallory)));
        // Teleporting back up skips the move event; the following 3-block drop repeats the
        // pattern.
        mallory.teleport(at(10.5, 70, 8.5));
        server.advance(3);
        server.movePlayer(mallory, at(10.5, 67, 8.5));
        mallory.setFallDistance(0);
        server.advance(2);
        // The second time she is set back again, loses 3 more health to 14, and is flagged.
        assertEquals(List.of(2, 14.0D, 1L), List.of(setBacks(mallory).size(), mallory.getHealth(), caught(mallory)), "flagged the 2nd time");
        // Alice kept her fall distance, so nothing happens to her; her last safe spot is one block
        // below where she stands at y 67.
        assertEquals(List.of(at(2.5, 66, 0.5), 67.0D), List.of(PlayerData.get(alice).lastSafe, PlayerData.get(alice).safeY));
        assertEquals(List.of(0L, List.of(), 20.0D), List.of(caught(alice), setBacks(alice), alice.getHealth()));
    }

    @Test
    void fallChecksOnlyCountByDefaultAndSkipExemptPlayers() {
        // No setConfig here, so the defaults apply. Mallory, Bob and Carol each drop 6 blocks
        // after leaving their platforms.
        platforms(0, 4, 8);
        Player mallory = join("Mallory", 0.5, 70, 0.5);
        Player bob = join("Bob", 4.5, 70, 4.5);
        Player carol = join("Carol", 8.5, 70, 8.5);
        MainPlugin.casters.add("Bob");
        carol.setAllowFlight(true);
        server.advance(3);
        moveAll(2, 0, mallory, bob, carol);
        server.advance(1);
        moveAll(0, -6, mallory, bob, carol);
        server.advance(1);
        // judged after the server cleared the fall distance on landing: counted, not set back or damaged
        assertEquals(List.of(List.of(), 20.0D, 1.0D, 0L),
                List.of(setBacks(mallory), mallory.getHealth(), MainPlugin.settings.violations.get("Mallory"), caught(mallory)));
        for (Player player : List.of(bob, carol)) {
            // The caster and the player allowed to fly are skipped, and their last safe spot is
            // one block below where they stand.
            assertEquals(List.of(0L, List.of(), player.getLocation().add(0, -1, 0)), List.of(caught(player), setBacks(player), PlayerData.get(player).lastSafe));
        }
    }

    @Test
    void moveCheckForgetsStillPlayersAndStaminaRampsOffsets() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player mallory = join("Mallory", 8.5, 64, 8.5);
        // After one tick Alice, nudged 0.05 by teleport, is dropped from movingPlayers, while
        // Mallory, nudged 0.2, stays.
        server.movePlayer(alice, at(1.5, 64, 0.5));
        server.movePlayer(mallory, at(9.5, 64, 8.5));
        alice.teleport(at(1.55, 64, 0.5));
        mallory.teleport(at(9.7, 64, 8.5));
        server.advance(1);
        assertEquals(Set.of("Mallory"), plugin.movingPlayers);

        act(alice, true);
        // The stone at (9, 66, 8) is just above Mallory's head at y 64 to 66. After 22 ticks
        // Alice's offsets and speedX reach 1, and Mallory's speedY is 1.
        world.setType(9, 66, 8, Material.STONE);
        server.advance(22);
        PlayerData a = PlayerData.get(alice), m = PlayerData.get(mallory);
        assertEquals(List.of(1.0D, 1.0D, 1.0D, 0.0D, 0.0D, 0.0D, 1.0D, 0.0D),
                List.of(a.offsetY, a.offsetX, a.speedX, a.speedY, m.offsetY, m.speedX, m.speedY, m.speedZ));
        assertEquals(0.55D, m.offsetZ, 1e-9);
        act(alice, false);
        // Two ticks after Alice releases all actions, offsetY falls from 1.0 to 0.9 and speedZ
        // reaches 0.78.
        server.advance(2);
        assertEquals(0.9D, a.offsetY, 1e-9);
        assertEquals(0.78D, a.speedZ, 1e-9);

        // switched on, the task still stops after the last player
        server.removePlayer(alice);
        server.removePlayer(mallory);
        // Forcing Settings.enabled for one tick with nobody online must not log any error, and it
        // is reset at once.
        Settings.enabled = true;
        server.advance(1);
        Settings.enabled = false;
        assertEquals(List.of(), server.log);
    }
}
