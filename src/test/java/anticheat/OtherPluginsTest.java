/*
 * Tests the hooks into other plugins: skill, spell and weapon events put players into
 * MainPlugin.casters or MainPlugin.exemptPlayers for a number of ticks, and exempt players pass
 * the creative item guard. Spell events are built from dynamic proxies over the Magic API
 * interfaces. Ability checks read the mcMMO profiles stored in AbilityAPI.PROFILES. The last test
 * restarts the plugin with chosen dependencies loaded and checks that only the matching listeners
 * are registered. Static sets and flags are reset in finally blocks or by the harness between
 * tests.
 */
package anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brarivia.CreativeItemGuard;

import com.elmakers.mine.bukkit.api.action.CastContext;
import com.elmakers.mine.bukkit.api.event.CastEvent;
import com.elmakers.mine.bukkit.api.magic.Mage;
import com.gmail.nossr50.api.AbilityAPI;
import com.herocraftonline.heroes.api.events.SkillUseEvent;
import com.shampaggon.crackshot.events.WeaponDamageEntityEvent;
import com.shampaggon.crackshot.events.WeaponShootEvent;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class OtherPluginsTest extends PluginTest {
    /** A Magic spell cast by the player, through the real MagicAPI CastEvent. */
    static CastEvent cast(Player player) {
        // Each proxy answers one method (getPlayer, getMage) and returns null for every other
        // call, so code reaching a primitive-returning method would fail on unboxing.
        Mage mage = (Mage) Proxy.newProxyInstance(Mage.class.getClassLoader(), new Class<?>[] {Mage.class},
                (proxy, method, args) -> method.getName().equals("getPlayer") ? player : null);
        return new CastEvent((CastContext) Proxy.newProxyInstance(CastContext.class.getClassLoader(),
                new Class<?>[] {CastContext.class}, (proxy, method, args) -> method.getName().equals("getMage") ? mage : null));
    }

    /** True when the creative guard let the player keep an item enchanted above the limit of 100. */
    boolean keepsOverEnchantedItem(Player player) {
        ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
        item.addUnsafeEnchantment(Enchantment.SHARPNESS, 101);
        InventoryCreativeEvent event = new InventoryCreativeEvent(player, item);
        manager.callEvent(event);
        // Identity comparison: the guard let the item through only if the cursor is still this
        // same instance.
        return event.getCursor() == item;
    }

    static List<String> listeners(HandlerList... lists) {
        // Listener class names come out in handler-list order, so a listener registered for two
        // events appears twice.
        return List.of(lists).stream().flatMap(l -> l.getRegisteredListeners().stream())
                .map(h -> h.listener.getClass().getSimpleName()).collect(Collectors.toList());
    }

    @Test
    void skillSpellAndWeaponExemptThePlayerForTheComputedDelay() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        // Skill and spell events add to casters, while weapon events add to exemptPlayers.
        manager.callEvent(new SkillUseEvent(alice));
        assertEquals(Set.of("Alice"), MainPlugin.casters);
        manager.callEvent(cast(bob));
        assertEquals(Set.of("Alice", "Bob"), MainPlugin.casters);

        manager.callEvent(new WeaponShootEvent(alice));
        assertEquals(Set.of("Alice"), MainPlugin.exemptPlayers);
        server.advance(1);
        // With no delay configured, the exemption ends on the very next tick.
        assertEquals(Set.of(), MainPlugin.exemptPlayers, "no delay configured: out on the next tick");
        setConfig(3);
        // A zombie as damager is skipped quietly; the log check shows this is not an error that
        // the server swallowed.
        manager.callEvent(new WeaponDamageEntityEvent(world.spawnEntity(alice.getLocation(), EntityType.ZOMBIE)));
        assertEquals(Set.of(), MainPlugin.exemptPlayers, "a non-player damager is ignored");
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("Could not pass event")), "and not by failing");
        manager.callEvent(new WeaponDamageEntityEvent(bob));
        assertEquals(Set.of("Bob"), MainPlugin.exemptPlayers);
        // The delay of 3 counts whole ticks: Bob is still in after 2 and out after the third.
        server.advance(2);
        assertEquals(Set.of("Bob"), MainPlugin.exemptPlayers);
        server.advance(1);
        assertEquals(Set.of(), MainPlugin.exemptPlayers, "out after the configured 3 ticks");

        server.advance(35);
        // Ticks so far add up to 1 + 2 + 1 + 35 = 39, and casters leave on tick 40.
        assertEquals(Set.of("Alice", "Bob"), MainPlugin.casters, "still in after 39 ticks");
        server.advance(1);
        assertEquals(Set.of(), MainPlugin.casters, "skill and spell untracked after 40 ticks");
    }

    @Test
    void exemptPlayersPassTheChecksUntilTheDelayEnds() {
        new CreativeItemGuard("", "");
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        // A delay of 1 keeps Alice exempt only until the next tick.
        setConfig(1);
        manager.callEvent(new WeaponShootEvent(alice));
        assertTrue(MainPlugin.settings.isExempt(alice));
        assertFalse(MainPlugin.settings.isExempt(bob));
        assertTrue(keepsOverEnchantedItem(alice), "a weapon user passes the check");
        assertFalse(keepsOverEnchantedItem(bob), "the other player's item is taken");
        server.advance(1);
        assertFalse(MainPlugin.settings.isExempt(alice));
        assertFalse(keepsOverEnchantedItem(alice), "checked again after the weapon delay");

        manager.callEvent(new SkillUseEvent(alice));
        assertTrue(keepsOverEnchantedItem(alice), "a skill user passes the check");
        assertFalse(keepsOverEnchantedItem(bob));
        // The skill exemption lasts 40 ticks, after which the guard checks Alice's items again.
        server.advance(40);
        assertFalse(keepsOverEnchantedItem(alice), "checked again after the skill delay");
    }

    @Test
    void abilityStateCheckerReportsTheActiveMcMmoAbilities() {
        Player alice = join("Alice", 0.5, 64, 0.5);
        Player bob = join("Bob", 4.5, 64, 0.5);
        AbilityStateChecker checker = new AbilityStateChecker();
        // Each set lists the abilities the matching checker method should report; "none" is in
        // neither.
        Set<String> any = Set.of("berserk", "serratedStrikes", "skullSplitter", "superBreaker", "gigaDrillBreaker");
        Set<String> mining = Set.of("superBreaker", "gigaDrillBreaker", "berserk", "greenTerra", "treeFeller");
        try {
            for (String ability : List.of("berserk", "serratedStrikes", "skullSplitter", "superBreaker", "gigaDrillBreaker",
                    "greenTerra", "treeFeller", "none")) {
                // Each pass gives Alice a profile holding a single ability and compares both
                // methods with set membership.
                AbilityAPI.PROFILES.put("Alice", Set.of(ability));
                assertEquals(any.contains(ability), checker.isAnyAbilityEnabled(alice), ability);
                assertEquals(mining.contains(ability), checker.isAnyMiningAbilityEnabled(alice), ability);
            }
            assertFalse(checker.isAnyAbilityEnabled(bob), "mcMMO throws for a player without a profile");
            assertFalse(checker.isAnyMiningAbilityEnabled(bob));
            // For a player without a profile both methods give false, unless assumeAbilities is
            // set, which turns them to true. The finally block restores the flag and empties the
            // profiles.
            MainPlugin.assumeAbilities = true;
            assertTrue(checker.isAnyAbilityEnabled(bob));
            assertTrue(checker.isAnyMiningAbilityEnabled(bob));
        } finally {
            MainPlugin.assumeAbilities = false;
            AbilityAPI.PROFILES.clear();
        }
    }

    @Test
    void eachListenerIsRegisteredOnlyWhenItsPluginIsLoaded() throws Exception {
        HandlerList[] lists = {SkillUseEvent.getHandlerList(), CastEvent.getHandlerList(),
            WeaponShootEvent.getHandlerList(), WeaponDamageEntityEvent.getHandlerList()};
        // The default start registers all four listeners, with WeaponListener on both weapon
        // events.
        assertEquals(List.of("SkillUseListener", "CastEventListener", "WeaponListener", "WeaponListener"), listeners(lists));
        stop();
        // With only Magic loaded, only the spell listener is registered.
        start("ProtocolLib", "Magic");
        assertEquals(List.of("CastEventListener"), listeners(lists));
        stop();
        start("ProtocolLib", "Heroes", "CrackShot", "mcMMO");
        assertEquals(List.of("SkillUseListener", "WeaponListener", "WeaponListener"), listeners(lists));
        Player alice = join("Alice", 0.5, 64, 0.5);
        // Without Magic, the spell event has no listener, so nobody enters casters.
        manager.callEvent(cast(alice));
        assertEquals(Set.of(), MainPlugin.casters, "a spell without Magic loaded exempts nobody");
    }
}
