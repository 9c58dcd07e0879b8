/*
 * Tests the block-break and creative-item guards and the public API through the PluginTest
 * harness. Each test joins players, fires Bukkit events through the plugin manager or packets
 * through the protocol hook, then checks several things: the event or cursor after all listeners
 * ran, the alerts collected by the player added to plugin.alertReceivers, and static state kept in
 * MainPlugin, RayTrace and the guard classes. The helpers return the post-dispatch cursor or event
 * so assertions see what the listeners left. setConfig changes module limits between steps, so
 * within a test each assertion depends on the settings applied before it.
 */
package anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brarivia.CreativeItemGuard;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import guard.BlockBreakGuard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import raytrace.RayTrace;

import RentaVel.API;

class GuardsTest extends PluginTest {
    /**
     * addUnsafeEnchantment skips the vanilla level cap, which is what lets the tests build
     * Sharpness 101, one past the guard's limit of 100.
     */
    static ItemStack sword(int level) {
        ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
        item.addUnsafeEnchantment(Enchantment.SHARPNESS, level);
        return item;
    }

    /**
     * The Speed effect lasts 100 ticks; only its amplifier varies between calls, and that
     * amplifier is what the tests set against the guard's limit of 2.
     */
    static ItemStack splash(int amplifier) {
        ItemStack item = new ItemStack(Material.SPLASH_POTION);
        ((PotionMeta) item.getItemMeta()).addCustomEffect(new PotionEffect(PotionEffectType.SPEED, 100, amplifier), true);
        return item;
    }

    /**
     * Returns the cursor after every listener ran. The same instance means the guard let the item
     * through, an AIR stack means it emptied the cursor, and a null cursor stays null.
     */
    ItemStack take(Player player, ItemStack item) {
        InventoryCreativeEvent event = new InventoryCreativeEvent(player, item);
        manager.callEvent(event);
        return event.getCursor();
    }

    /**
     * Injected by reflection in the survival test, so its parameter list must stay (Location,
     * Vector, double) to match the getDeclaredMethod lookup; returning null reports that nothing
     * was hit.
     */
    static Object noHit(Location eye, Vector direction, double distance) {
        return null;
    }

    /**
     * y 63 is the block under players who joined at y 64, so a break is always right below a
     * standing player.
     */
    BlockBreakEvent breakBlock(Player player, int x, int z) {
        BlockBreakEvent event = new BlockBreakEvent(world.getBlockAt(x, 63, z), player);
        manager.callEvent(event);
        return event;
    }

    @Test
    void registryRegistersTheBlockGuardWhenItsSectionIsEnabledAndDisableAllUnregistersIt() {
        FeatureModule guard = FeatureModule.registry.get("");
        // The registry entry must be a registered BlockBreakGuard and the only listener on
        // BlockBreakEvent.
        assertTrue(guard instanceof BlockBreakGuard && guard.isRegistered());
        assertEquals(List.of(guard), BlockBreakEvent.getHandlerList().getRegisteredListeners().stream().map(h -> h.listener).toList());
        // the creative guard's version markers are hidden (""), every version contains them, so it is never added
        assertEquals(List.of(), InventoryCreativeEvent.getHandlerList().getRegisteredListeners());

        // disableAll must empty the handler list. Then, with the section switched off, rebuilding
        // the registry yields a module that never registers.
        FeatureModule.disableAll();
        assertEquals(List.of(), BlockBreakEvent.getHandlerList().getRegisteredListeners());
        setConfig(false);
        FeatureModule.initRegistry();
        assertFalse(FeatureModule.registry.get("").isRegistered(), "a disabled section registers nothing");
        assertEquals(List.of(), BlockBreakEvent.getHandlerList().getRegisteredListeners());
    }

    @Test
    void creativeGuardEmptiesTheCursorOfOverEnchantedItemsAndStrongSplashPotionsAndAlertsStaff() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        plugin.alertReceivers.add("Bob");
        // Constructing the guard is enough to register it: no further call comes before the
        // cursors below are emptied.
        new CreativeItemGuard("", "");
        // Sharpness 101 is one over the limit of 100 and amplifier 3 one over 2, so both cursors
        // come back as AIR.
        assertEquals(Material.AIR, take(alice, sword(101)).getType());
        assertEquals(Material.AIR, take(alice, splash(3)).getType());
        // Each alert joins the player name, the material and the offending level or amplifier.
        // Only Bob, the alert receiver, gets them.
        assertEquals(List.of("AliceDIAMOND_SWORD101", "AliceSPLASH_POTION3"), bob.messages);
    }

    @Test
    void creativeGuardPassesItemsAtTheLimitsEmptyCursorsAndExemptPlayers() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        plugin.alertReceivers.add("Bob");
        CreativeItemGuard guard = new CreativeItemGuard("", "");
        ItemStack item = sword(100);
        // Values exactly at the limits pass as the same instance: Sharpness 100, amplifier 2, a
        // plain stone block, and a null cursor.
        assertSame(item, take(alice, item));
        assertSame(item = splash(2), take(alice, item));
        assertSame(item = new ItemStack(Material.STONE), take(alice, item));
        assertNull(take(alice, null));
        // An exempt player keeps even Sharpness 101, and items that pass produce no alerts at all.
        MainPlugin.exemptPlayers.add("Alice");
        assertSame(item = sword(101), take(alice, item));
        assertEquals(List.of(), bob.messages);

        // With this option on, exempt players are checked as well, so the same sword is now taken
        // from Alice.
        setConfig(true);
        assertEquals(Material.AIR, take(alice, sword(101)).getType(), "the module says to check exempt players");
        MainPlugin.exemptPlayers.clear();
        // A limit of 0 lets Sharpness 101 through. The same setting also rejects amplifier 1, so
        // that potion is still taken.
        setConfig(0);
        assertSame(item = sword(101), take(alice, item), "a maximum level of 0 turns the enchantment check off");
        assertEquals(Material.AIR, take(alice, splash(1)).getType());
        setConfig(-1);
        assertSame(item = splash(50), take(alice, item), "a negative maximum amplifier allows any");

        // disable() must remove the listener from the creative event's handler list.
        guard.disable();
        assertEquals(List.of(), InventoryCreativeEvent.getHandlerList().getRegisteredListeners());
    }

    @Test
    void fastBreakListCountsCreativeBreaksCancelsPastTheMaximumAndFlagsPastTwice() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        plugin.alertReceivers.add("Bob");
        alice.setGameMode(GameMode.CREATIVE);
        bob.setGameMode(GameMode.CREATIVE);
        // Only Alice is in the fast-break list; Bob is creative too but stays outside it.
        API.toggleExemptFromFastBreak(alice);
        setConfig(2);
        // With a maximum of 2, breaks 1 and 2 pass and breaks 3 to 5 are cancelled. A violation is
        // only recorded on break 5, once the count has passed the maximum twice over.
        for (int i = 0; i < 5; i++) {
            assertEquals(i >= 2, breakBlock(alice, i, 0).isCancelled(), "break " + (i + 1));
            assertEquals(i >= 4 ? 1 : 0, violations.size(), "break " + (i + 1));
        }
        assertFalse(breakBlock(bob, 4, 2).isCancelled(), "a player not in the list is not counted");
        BlockBreakGuard guard = BlockBreakGuard.instance;
        // Cancelled breaks still count, so Alice reaches 5, while Bob gets no entry at all.
        assertEquals(5, guard.breakCounts.get("Alice"));
        assertFalse(guard.breakCounts.containsKey("Bob"));
        assertSame(alice, violations.get(0).getPlayer());
        // Three "Alice2" alerts (the name plus the maximum of 2) come from the cancelled breaks;
        // the padded "x1" line is the single violation on break 5.
        assertEquals(List.of("Alice2", "Alice2", "Alice2", "Alice     x1"), bob.messages);
    }

    @Test
    void survivalBreakIsRecordedThenTheLineOfSightRayTraceThrows() throws Exception {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        // A survival break first records the block location and the player's name. The listener
        // then fails with a NullPointerException, which the server logs as one entry, and the
        // event stays uncancelled.
        BlockBreakEvent event = breakBlock(alice, 1, 0);
        assertEquals(world.getBlockAt(1, 63, 0).getLocation(), MainPlugin.settings.lastBlockLocation.get(alice));
        assertTrue(MainPlugin.settings.addedNames.contains("Alice"));
        assertFalse(event.isCancelled());
        assertEquals(1, server.log.size());
        assertTrue(server.log.get(0).startsWith("Could not pass event BlockBreakEvent to AntiCheat: java.lang.NullPointerException"), server.log.get(0));
        // where the server's own ray trace finds nothing in sight, the break is left alone
        Method noHit = GuardsTest.class.getDeclaredMethod("noHit", Location.class, Vector.class, double.class);
        // Points RayTrace.worldRayTraceMethod at noHit and turns on directRayTrace so the break
        // goes through it. The flag is cleared right after so later breaks take the default path.
        // No new log entry appears.
        noHit.setAccessible(true);
        Field trace = RayTrace.class.getDeclaredField("worldRayTraceMethod");
        trace.setAccessible(true);
        trace.set(null, noHit);
        RayTrace.directRayTrace = true;
        event = breakBlock(alice, 1, 0);
        RayTrace.directRayTrace = false;
        assertFalse(event.isCancelled());
        assertEquals(1, server.log.size());

        // a creative player outside the list leaves before the ray trace while the option is not set
        bob.setGameMode(GameMode.CREATIVE);
        // Bob still has his name added and his location recorded as (4, 63, 0), although he leaves
        // before the ray trace.
        assertFalse(breakBlock(bob, 4, 0).isCancelled());
        assertTrue(MainPlugin.settings.addedNames.contains("Bob"));
        // a buffered name and an event another plug-in cancelled are not looked at
        MainPlugin.settings.bufferValue.add("Alice");
        breakBlock(alice, 2, 0);
        BlockBreakEvent cancelled = new BlockBreakEvent(world.getBlockAt(3, 63, 0), bob);
        cancelled.setCancelled(true);
        manager.callEvent(cancelled);
        assertEquals(world.getBlockAt(1, 63, 0).getLocation(), MainPlugin.settings.lastBlockLocation.get(alice));
        assertEquals(world.getBlockAt(4, 63, 0).getLocation(), MainPlugin.settings.lastBlockLocation.get(bob));
        assertEquals(1, server.log.size());
    }

    @Test
    void apiTogglesFastBreakNames() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        // Toggling puts the name into settings.exemptPlayers, lookups by Player and by name agree,
        // and a second toggle by name removes it.
        API.toggleExemptFromFastBreak(alice);
        assertTrue(API.isExemptedFromFastBreak(alice) && API.isExemptedFromFastBreak("Alice"));
        assertFalse(API.isExemptedFromFastBreak(bob));
        assertEquals(Set.of("Alice"), MainPlugin.settings.exemptPlayers);
        API.toggleExemptFromFastBreak("Alice");
        assertFalse(API.isExemptedFromFastBreak(alice));
    }

    @Test
    void apiReadsTheLastHeadMoveAndTheSwingsCountedWhileSwitchedOn() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        server.movePlayer(alice, new Location(world, 0.5, 64, 0.5, 350f, 0f));
        server.movePlayer(alice, new Location(world, 0.5, 64, 0.5, 20f, 40f));
        // Yaw 350 to 20 wraps through 0 for 30 degrees. Adding the 40-degree pitch change gives
        // sqrt(30² + 40²) = 50. A player who never moved reads 0.
        assertEquals(30.0, API.getLastHeadMove2D(alice), 1e-9, "350 to 20 is 30 degrees round 0");
        assertEquals(50.0, API.getLastHeadMove3D(alice), 1e-9, "with 40 degrees of pitch");
        assertEquals(0.0, API.getLastHeadMove3D(bob));

        setConfig(true);
        for (int i = 0; i < 3; i++) {
            protocol.receiveClientPacket(alice, new PacketContainer(PacketType.Play.Client.ARM_ANIMATION));
        }
        // Three arm-swing packets read 0 until a tick passes, then 3, so the count is published
        // per tick rather than per packet.
        assertEquals(0.0, API.getClicksMadeInLastSecond(alice));
        server.advance(1);
        assertEquals(3.0, API.getClicksMadeInLastSecond(alice));
        assertEquals(0.0, API.getClicksMadeInLastSecond(bob));
    }
}
