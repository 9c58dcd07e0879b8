package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

/** Stand-in for a stack of items: a material, its enchantments and its meta (potion meta for potions). */
public class ItemStack {
    private final Material type;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private final ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type == Material.POTION || type == Material.SPLASH_POTION ? new PotionMeta() : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new LinkedHashMap<>(enchantments);
    }

    /** Adds the enchantment at any level, however high. */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /**
     * Returns the stack's own meta, so edits stick; Bukkit returns a copy that needs setItemMeta.
     */
    public ItemMeta getItemMeta() {
        return meta;
    }
}
