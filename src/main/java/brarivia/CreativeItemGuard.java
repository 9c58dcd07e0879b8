/*
 * Screens items a player places on the cursor through the creative inventory, and clears the
 * cursor when an item goes over configured limits. The constructor registers the module as a
 * listener. onCreativeClick passes the clicker and the cursor item to checkItem. onShutdown
 * unregisters the module from the creative event's handler list. checkItem first limits
 * enchantment levels, then limits the custom-effect amplifiers of splash potions. Config keys and
 * message text come from the static texts array, which is built once at class load.
 */
package brarivia;

import anticheat.FeatureModule;
import anticheat.MainPlugin;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

public class CreativeItemGuard extends FeatureModule implements Listener 
{
    /**
     * Filled by the static block; checkItem uses its entries as config keys and as message
     * fragments.
     */
    private static final String[] texts;

    /**
     * Decodes each encoded entry into the same index of text, so position 5 of a string uses the
     * same key as position 0.
     */
    static
    {
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        final String[] text = new String[11];
        for (int textIndex = 0; textIndex < text.length; ++textIndex) {
            final char[] chars = encoded[textIndex].toCharArray();
            // each character is xored with a key that repeats every five positions
            for (int k = 0; k < chars.length; ++k) {
                final int key;
                switch (k % 5) {
                    case 0:
                        key = 50;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 46;
                        break;
                }
                chars[k] ^= key;
            }
            // Interning makes equal decoded strings share one pooled instance.
            text[textIndex] = new String(chars).intern();
        }
        texts = text;
    }

    @Override
    public void onShutdown() {
        // Only the creative-inventory event is unregistered, because it is the one event type this
        // class handles.
        InventoryCreativeEvent.getHandlerList().unregister(this);
    }

    public CreativeItemGuard(final String name, final String configSection) {
        super(name, configSection);
        super.registerListener(this);
    }

    @EventHandler
    public void onCreativeClick(final InventoryCreativeEvent event) {
        // The event is passed along so checkItem can replace its cursor.
        this.checkItem(event.getWhoClicked(), event.getCursor(), event);
    }

    public void checkItem(final HumanEntity he, final ItemStack item, final InventoryCreativeEvent event) {
        // Clickers that are not players pass through unchecked.
        if (he instanceof Player) {
            final Player pl = (Player)he;
            // exempt players are only checked when the module is configured to do so
            if (MainPlugin.settings.isExempt(pl) && !super.getBoolean(CreativeItemGuard.texts[4], false)) {
                return;
            }
            if (MainPlugin.settings.debugNames.contains(pl.getName())) {
                pl.sendMessage(CreativeItemGuard.texts[0]);
            }
            if (item == null) {
                if (MainPlugin.settings.debugNames.contains(pl.getName())) {
                    pl.sendMessage(CreativeItemGuard.texts[10]);
                }
                return;
            }
            if (item.getEnchantments() != null) {
                for (final Map.Entry<Enchantment, Integer> enchantment : item.getEnchantments().entrySet()) {
                    final int level = enchantment.getValue();
                    // A configured maximum of zero or less turns this check off. With the default
                    // of 100, level 101 clears the cursor and level 100 passes.
                    final int maxLevel = super.getInt(CreativeItemGuard.texts[8], 100);
                    if (level > maxLevel && maxLevel > 0) {
                        // The loop keeps going after clearing, so each over-level enchantment
                        // sends its own message.
                        event.setCursor(new ItemStack(Material.AIR));
                        MainPlugin.settings.sendMessage(pl.getName() + CreativeItemGuard.texts[3] + item.getType() + CreativeItemGuard.texts[5] + level + CreativeItemGuard.texts[6]);
                    }
                }
            }
            // A negative setting removes the potion limit. The absolute value of an int never
            // exceeds Integer.MAX_VALUE. With the default of 2, an amplifier of 3 is flagged.
            int max = super.getInt(CreativeItemGuard.texts[9], 2);
            if (max < 0) {
                max = Integer.MAX_VALUE;
            }
            final boolean showPotions = MainPlugin.settings.debugNames.contains(pl.getName());
            if (showPotions) {
                pl.sendMessage(CreativeItemGuard.texts[1] + item.getType());
            }
            // Items that are not splash potions stop here, after only the enchantment check.
            if (!item.getType().equals(Material.SPLASH_POTION)) {
                return;
            }
            final PotionMeta meta = (PotionMeta)item.getItemMeta();
            int highestFound = 0;
            boolean tooHighLevel = false;
            for (final PotionEffect effect : meta.getCustomEffects()) {
                if (showPotions) {
                    pl.sendMessage(effect.getType() + CreativeItemGuard.texts[7] + effect.getAmplifier());
                }
                // The absolute value also flags large negative amplifiers. highestFound only
                // records amplifiers above its running value, so amplifiers 5 then 3 with max 2
                // leave it at 5.
                if (Math.abs(effect.getAmplifier()) > max) {
                    tooHighLevel = true;
                    if (effect.getAmplifier() <= highestFound) {
                        continue;
                    }
                    highestFound = effect.getAmplifier();
                }
            }
            // A single message reports the highest offending amplifier, even when several effects
            // were flagged.
            if (tooHighLevel) {
                event.setCursor(new ItemStack(Material.AIR));
                MainPlugin.settings.sendMessage(pl.getName() + CreativeItemGuard.texts[3] + item.getType() + CreativeItemGuard.texts[2] + highestFound + "");
            }
        }
    }
}
