/*
 * Drives the plug-in's packet listeners and scheduled tasks with packets written by hand, then
 * checks plug-in state and the packets sent back. position and send pass packets through
 * ProtocolManager.receiveClientPacket, which reports whether a listener cancelled them, and
 * changes reads back the MultiBlockChange packets the player collected. Each test starts from
 * PluginTest's fresh server and advances ticks so the scheduled tasks run. setConfig makes every
 * config read return one value, which is how a setting is switched on or given a number.
 */
package anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ProtocolLibPackets.MultiBlockChangeInfo;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.ChunkCoordIntPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class PacketsTest extends PluginTest {
    /**
     * Writes x, a fixed y of 64 and z as the packet's first three doubles, so every distance in
     * these tests is horizontal. It returns true only if no listener cancelled the packet.
     */
    private boolean position(Player player, double x, double z) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.POSITION);
        packet.getDoubles().write(0, x).write(1, 64.0D).write(2, z);
        return protocol.receiveClientPacket(player, packet);
    }

    /**
     * Sends packets with no fields, one of each type in order, and ignores the results because
     * only the counters they raise are checked.
     */
    private void send(Player player, PacketType... types) {
        for (PacketType type : types) {
            protocol.receiveClientPacket(player, new PacketContainer(type));
        }
    }

    /** Each MultiBlockChange sent to the player as "chunkX,chunkZ" and its records as "x,y,z TYPE". */
    private List<String> changes(Player player) {
        List<String> changes = new ArrayList<String>();
        for (Object sent : player.packets) {
            PacketContainer packet = (PacketContainer) sent;
            // Anything other than a MultiBlockChange reaching the player fails the test here, so
            // every collected packet must be of that type.
            assertEquals(PacketType.Play.Server.MULTI_BLOCK_CHANGE, packet.getType());
            ChunkCoordIntPair chunk = packet.getSpecificModifier(ChunkCoordIntPair.class).read(0);
            String change = chunk.getChunkX() + "," + chunk.getChunkZ();
            // A packet with no records stays as the bare chunk pair; the chunk test counts such
            // packets by their lack of a space.
            for (MultiBlockChangeInfo record : packet.getSpecificModifier(MultiBlockChangeInfo[].class).read(0)) {
                Location at = record.location;
                // For example, a record at 5,50,5 sent as stone, in chunk 0,0, gives "0,0 5,50,5
                // STONE".
                change += " " + at.getBlockX() + "," + at.getBlockY() + "," + at.getBlockZ() + " " + record.data.getType();
            }
            changes.add(change);
        }
        return changes;
    }

    @Test
    void positionPacketFarFromTheKnownLocationIsCancelledAndTheFlagBecomesAViolation() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 4.5);
        // Alice's packet is 20 blocks from her join point and Bob's is 6 from his, so the cut-off
        // lies somewhere between 6 and 20 blocks.
        assertFalse(position(alice, 20.5, 0.5), "20 blocks away");
        assertTrue(position(bob, 10.5, 4.5), "6 blocks away");
        assertEquals(List.of("Alice"), MainPlugin.settings.flaggedPlayers);
        assertEquals(new Vector(4.5, 64, 4.5), plugin.lastPositions.get("Bob"), "the player's location, not the packet's");

        // Two ticks are enough for Alice's flag to become one ViolationEvent, which PluginTest's
        // listener records.
        server.advance(2);
        assertEquals(1, violations.size());
        assertEquals(alice, violations.get(0).getPlayer());
        assertEquals(1, violations.get(0).getAmountOfTimesCaught());
        assertEquals(List.of(), MainPlugin.settings.flaggedPlayers, "SkillCostTask consumed the flag");

        // Each packet is 0.25 blocks ahead of Bob, and movePlayer then puts him there, so the kept
        // position follows him. At tick 60 he is at 4.5 + 60 * 0.25 = 19.5.
        for (int tick = 1; tick <= 60; tick++) {
            assertTrue(position(bob, 4.5 + tick * 0.25, 4.5), "an honest walk of 15 blocks, tick " + tick);
            server.movePlayer(bob, new Location(world, 4.5 + tick * 0.25, 64, 4.5));
            server.advance(1);
        }
        assertEquals(List.of(), MainPlugin.settings.flaggedPlayers);
        // From 19.5 back to 4.5 is 15 blocks in one packet, which is past the cut-off.
        assertFalse(position(bob, 4.5, 4.5), "15 blocks back to the start at once");
    }

    @Test
    void deadAndFlyingPlayersAreNotChecked() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 4.5);
        // Alice takes 20 damage, a player's full default health, and Bob is set flying. Both then
        // report a position 20 blocks away, and neither packet is cancelled or flagged.
        alice.damage(20);
        bob.setFlying(true);
        assertTrue(position(alice, 20.5, 0.5));
        assertTrue(position(bob, 24.5, 4.5));
        assertEquals(List.of(), MainPlugin.settings.flaggedPlayers);
        assertEquals(new Vector(0.5, 64, 0.5), plugin.lastPositions.get("Alice"), "kept before the death check");
        assertNull(plugin.lastPositions.get("Bob"), "skipped before anything is kept");
    }

    @Test
    void withTheTeleportSettingItsDistanceAndLimitApply() {
        // Every config read now gives 5, so the teleport distance and the move limit are both 5. A
        // 6-block packet is over the distance and a 4-block one is not.
        setConfig(5);
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 4.5);
        for (int i = 1; i <= 4; i++) {
            assertTrue(position(alice, 6.5, 0.5), "6 blocks: counted, not cancelled (a number is no cancel switch)");
        }
        // Four far packets leave the count at 4.0, one short of the limit.
        assertEquals(4.0D, plugin.moveCounts.get("Alice"));
        assertEquals(List.of(), MainPlugin.settings.flaggedPlayers);
        // The fifth far packet brings the count to 5, which meets the limit, so Alice is flagged
        // and her entry is removed.
        assertTrue(position(alice, 6.5, 0.5));
        assertEquals(List.of("Alice"), MainPlugin.settings.flaggedPlayers, "the fifth far packet reaches the limit");
        assertNull(plugin.moveCounts.get("Alice"), "the count starts again");

        // Bob is 8.5 - 4.5 = 4 blocks from where he joined, under the distance of 5, so nothing is
        // counted for him.
        assertTrue(position(bob, 8.5, 4.5));
        assertNull(plugin.moveCounts.get("Bob"), "4 blocks is within the distance");
    }

    @Test
    void packetCountersCountWhileSwitchedOnAndPlayerTickTaskReadsAndResetsThem() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 4.5);
        alice.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1000, 0));
        bob.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1000, 0));
        send(alice, PacketType.Play.Client.FLYING, PacketType.Play.Client.BLOCK_DIG, PacketType.Play.Client.ARM_ANIMATION);
        position(alice, 1.5, 0.5);
        send(bob, PacketType.Play.Client.ARM_ANIMATION);
        // Packets are counted before any config is set, but PlayerTickTask only reads the counters
        // once its switch is on, so these three ticks leave both counts as they are.
        server.advance(3);
        assertEquals(3, PlayerData.get(alice).hitCount, "a position packet is no counter packet");
        assertEquals(1, PlayerData.get(bob).hitCount, "PlayerTickTask reads nothing while its switch is off");

        // With every config read true, PlayerTickTask reads the counters within three ticks and
        // sets them back to zero.
        setConfig(true);
        server.advance(3);
        assertEquals(0, PlayerData.get(alice).hitCount);
        assertEquals(0, PlayerData.get(bob).hitCount);
        assertEquals(0.0D, PlayerData.get(alice).speed, "packets were counted");
        // No packets arrive during these three ticks, and Bob's speed comes out as 1.0.
        server.advance(3);
        assertEquals(1.0D, PlayerData.get(bob).speed, "no packets under a potion effect");

        // False, unlike the unset default, stops the listeners from counting.
        setConfig(false);
        send(alice, PacketType.Play.Client.FLYING, PacketType.Play.Client.BLOCK_DIG, PacketType.Play.Client.ARM_ANIMATION);
        assertEquals(0, PlayerData.get(alice).hitCount, "switched off");
    }

    @Test
    void chunkUpdateTaskSendsListedBlocksOfNewSnapshotsAsStoneAndForgetsOldOnes() {
        // The two ores are the blocks expected in the packets. The dirt beside the diamond and the
        // stone block show which blocks are left out.
        world.setType(5, 50, 5, Material.DIAMOND_ORE);
        world.setType(6, 50, 5, Material.DIRT);
        world.setType(100, 63, 100, Material.STONE);
        world.setType(101, 10, 98, Material.GOLD_ORE);
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 100.5, 64, 100.5);
        server.advance(20);
        assertEquals(List.of(), alice.packets, "switched off by default");

        setConfig(true);
        server.advance(20);
        List<String> sent = changes(alice);
        assertEquals(9, sent.size());
        assertTrue(sent.contains("0,0 5,50,5 STONE"), sent.toString());
        assertEquals(8, sent.stream().filter(c -> !c.contains(" ")).count(), "dirt and the stone floor are not listed");
        assertEquals(9, changes(bob).size());
        // The gold ore at 101,10,98 lies in chunk 101 >> 4 = 6, 98 >> 4 = 6. It is listed by its
        // position inside that chunk: 101 - 96 = 5 and 98 - 96 = 2.
        assertTrue(changes(bob).contains("6,6 5,10,2 STONE"), changes(bob).toString());

        // Bob moves to chunk 0, 20 >> 4 = 1, which brings Alice's chunk 0,0 into his range. He
        // receives its diamond too, while Alice, who did not move, gets no new packet.
        bob.teleport(new Location(world, 4.5, 64, 20.5));
        server.advance(20);
        assertEquals(9, alice.packets.size(), "nothing sent twice");
        // Only the packets after the first nine belong to Bob's new position.
        List<String> after = changes(bob).subList(9, changes(bob).size());
        assertEquals(9, after.size());
        assertTrue(after.contains("0,0 5,50,5 STONE"), after.toString());
        PlayerData data = PlayerData.get(bob);
        // Sets ignore order and duplicates, so this checks that the snapshot list holds exactly
        // the snapshots still in the cache.
        assertEquals(new HashSet<Object>(data.chunkCache.values()), new HashSet<Object>(data.chunkSnapshots),
                "snapshots no longer cached are forgotten");
    }
}
