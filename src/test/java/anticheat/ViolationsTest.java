/*
 * Tests how a check's outcome reaches other plug-ins: through ViolationEvent and DragBackEvent,
 * which a listener may cancel or edit, through alerts to staff, and through the PlayerLogoutTask
 * punishment that changes violation levels. The API's ping values are tested as well. Other is
 * registered under the Observer plug-in that PluginTest loads, beside PluginTest's own listener,
 * which records every event. jump supplies a position packet far enough away to be flagged.
 */
package anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;

import RentaVel.API;
import RentaVel.DragBackEvent;
import RentaVel.ViolationEvent;

class ViolationsTest extends PluginTest {
    /** A listener of another plug-in that cancels the events or renames the set-back. */
    private static class Other implements Listener {
        /**
         * One switch for both kinds of event, so a set-back is cancelled together with a
         * violation.
         */
        boolean cancel;
        String rename;
        /**
         * The tick ratio at the moment a violation fires, kept so the expected estimated ping can
         * be worked out afterwards.
         */
        double ratio;
        final List<Player> quits = new ArrayList<Player>();

        @EventHandler
        public void onViolation(ViolationEvent event) {
            ratio = MainPlugin.tpsRatio;
            event.setCancelled(cancel);
        }

        @EventHandler
        public void onDragBack(DragBackEvent event) {
            // With no rename, the hack name and the message stay as the plug-in set them.
            if (rename != null) {
                event.setHackName(rename);
                event.setDragbackMessage(rename + "!");
            }
            event.setCancelled(cancel);
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            quits.add(event.getPlayer());
        }
    }

    /**
     * Registered under the Observer plug-in PluginTest loaded. In tests that skip this call, no
     * listener cancels anything.
     */
    Other observe() {
        Other other = new Other();
        manager.registerEvents(other, manager.getPlugin("Observer"));
        return other;
    }

    /** The client reports a position 20 blocks away, which PlayerMoveListener marks for SkillCostTask. */
    boolean jump(Player player) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.POSITION);
        packet.getDoubles().write(0, 20.5D).write(1, 64.0D).write(2, 0.5D);
        return protocol.receiveClientPacket(player, packet);
    }

    @Test
    void aCheckFlagsThroughTheViolationEventUnlessAListenerCancelsIt() {
        Other other = observe();
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player staff = join("Staff", 2.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        alice.setPing(100);
        plugin.alertReceivers.add("Staff");
        server.advance(2);
        assertFalse(jump(alice), "the 20 block jump is cancelled");
        server.advance(2);
        assertEquals(1, violations.size());
        ViolationEvent event = violations.get(0);
        assertEquals(alice, event.getPlayer());
        assertEquals("", event.getHack());
        assertEquals(100, event.getNMSPing());
        // The estimate divides the reported ping by the tick ratio at the time of the event. For
        // example, 100 at a ratio of 0.5 gives (int) (100 / 0.5) = 200.
        assertEquals((int) (100 / other.ratio), event.getPingAccountingPing());
        assertEquals(1, event.getAmountOfTimesCaught());
        assertEquals(1, plugin.flaggedPlayers.get("Alice"));
        // Only the player listed in alertReceivers is told, and the alert names the player and the
        // count x1.
        assertEquals(List.of("Alice     x1"), staff.messages);
        assertEquals(List.of(), bob.messages);

        other.cancel = true;
        // The cancelled event still fires, with the caught count raised to 2.
        jump(alice);
        server.advance(2);
        assertEquals(2, violations.size());
        assertEquals(2, violations.get(1).getAmountOfTimesCaught());
        assertEquals(1, plugin.flaggedPlayers.get("Alice"), "a cancelled violation is not counted");
        assertEquals(1, staff.messages.size(), "nor told");
    }

    @Test
    void aCheckSetsBackThroughTheDragBackEventThatAListenerRenames() {
        setConfig(true);
        observe().rename = "Renamed";
        Player alice = join("Alice", 0.5, 64, 0.5);
        server.advance(20);
        // Alice is raised two blocks above where she stood, which MovementCheck reacts to within
        // the next 20 ticks.
        server.movePlayer(alice, new Location(world, 0.5, 66, 0.5));
        server.advance(20);
        // MovementCheck sets Alice back where it saw her last, then onto the ground below
        DragBackEvent event = setBacks.get(0);
        assertEquals(alice, event.getPlayer());
        assertEquals(66.0D, event.getFrom().getY());
        assertEquals("Renamed", event.getHack());
        // The second set-back starts and ends at y 64, the block above the stone floor.
        assertEquals(new Location(world, 0.5, 64, 0.5), setBacks.get(1).getFrom());
        assertEquals(new Location(world, 0.5, 64, 0.5), setBacks.get(1).getTo());
        assertEquals(new Location(world, 0.5, 64, 0.5), alice.getLocation());
        // Each of the two set-backs shows the renamed message once.
        assertEquals(List.of("Renamed!", "Renamed!"), alice.messages.subList(0, 2));
    }

    @Test
    void aCancelledSetBackLeavesThePlayerAndNotifyDecidesTheMessage() {
        Other other = observe();
        Player alice = join("Alice", 0.5, 64, 0.5);
        Location target = new Location(world, 5.5, 64, 5.5);
        other.cancel = true;
        // The last argument asks for a message. Because the event is cancelled, the player neither
        // moves nor gets told.
        MainPlugin.settings.setBack(alice, target, "back", true);
        assertEquals(new Location(world, 0.5, 64, 0.5), alice.getLocation());
        assertEquals(List.of(), alice.messages);
        DragBackEvent event = setBacks.get(0);
        assertEquals(new Location(world, 0.5, 64, 0.5), event.getFrom());
        assertEquals(target, event.getTo());
        assertEquals("back", event.getHack());
        // With no rename, the message is the hack name itself.
        assertEquals("back", event.dragbackMessage);

        other.cancel = false;
        // With the event allowed and false as the last argument, the player is moved but gets no
        // message.
        MainPlugin.settings.setBack(alice, target, "back", false);
        assertEquals(target, alice.getLocation());
        assertEquals(List.of(), alice.messages, "not notified");
    }

    @Test
    void aViolationSchedulesThePunishmentThatRaisesTheLevel() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        MainPlugin.settings.flag(alice, "Speed", "move", "far", "high");
        // Counts queued punishments that do not repeat (period -1), so exactly one delayed
        // PlayerLogoutTask must be waiting.
        assertEquals(1, server.getScheduler().getPendingTasks().stream()
                .filter(t -> t.runnable instanceof PlayerLogoutTask && t.period == -1L).count());
        // The punishment is due 20 ticks after the flag: at 19 there is no level yet, and at 20
        // the level is 2.0.
        server.advance(19);
        assertNull(MainPlugin.violationLevels.get("Alice"));
        server.advance(1);
        assertEquals(2.0D, MainPlugin.violationLevels.get("Alice"));
        assertFalse(plugin.flaggedPlayers.containsKey("Alice"));
    }

    @Test
    void punishmentPastTheLevelRunsTheCommandsTellsTheStaffAndQuits() {
        Other other = observe();
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player op = join("Op", 2.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        op.setOp(true);
        // Built by hand instead of through a flag, so the level and the flag count can be set just
        // before each run.
        PlayerLogoutTask task = new PlayerLogoutTask(plugin, alice);
        MainPlugin.violationLevels.put("Alice", 2.0D);
        plugin.flaggedPlayers.put("Alice", 1);
        // the command key is hidden, so nothing configured means no command text
        assertThrows(NullPointerException.class, task::run);
        assertEquals(0.0D, MainPlugin.violationLevels.get("Alice"), "halved before the throw");
        assertTrue(plugin.flaggedPlayers.containsKey("Alice"));

        setConfig(true);
        MainPlugin.violationLevels.put("Alice", 2.0D);
        task.run();
        assertEquals(0.0D, MainPlugin.violationLevels.get("Alice"), "the configured level (0 for true) halved");
        assertEquals("AlicetAlicerAliceuAliceeAlice".chars().mapToObj(c -> "CONSOLE issued command: " + (char) c)
                .collect(Collectors.toList()), server.log);
        // Once the run completes, the Observer listener sees Alice quit, and only the op is sent
        // her name.
        assertEquals(List.of(alice), other.quits);
        assertEquals(List.of("Alice"), op.messages);
        assertEquals(List.of(), bob.messages);
        assertFalse(plugin.flaggedPlayers.containsKey("Alice"));

        // With no flag entry left, the run lowers the level, here from 0.0 to -2.0.
        task.run();
        assertEquals(-2.0D, MainPlugin.violationLevels.get("Alice"), "an unflagged player's level falls");
        server.removePlayer(alice);
        // Once Alice is removed from the server, further runs of her task change nothing.
        task.run();
        assertEquals(-2.0D, MainPlugin.violationLevels.get("Alice"), "nothing for an offline player");
        // Bob has neither a level nor a flag and still ends at -2.0, the same as Alice's drop from
        // 0.0.
        new PlayerLogoutTask(plugin, bob).run();
        assertEquals(-2.0D, MainPlugin.violationLevels.get("Bob"), "an unflagged player without a level yet");
    }

    @Test
    void apiPingsAreTheServerPingAndTheEstimateFromTheMeasuredTickRate() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        alice.setPing(100);
        assertEquals(100, API.getNMSPing(alice));
        // PluginTest resets tpsRatio to 0, and until a ratio is measured the estimate is the raw
        // ping.
        assertEquals(100, API.getEstimatedPingCalculatedByAntiAura(alice), "no tick rate measured yet");
        server.advance(25);
        assertTrue(MainPlugin.tpsRatio > 0.0D);
        // For example, a ratio of 0.8 would give (int) (100 / 0.8) = 125.
        assertEquals((int) (100 / MainPlugin.tpsRatio), API.getEstimatedPingCalculatedByAntiAura(alice));
    }
}
