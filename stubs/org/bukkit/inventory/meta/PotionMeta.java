package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

/** Stand-in for a potion's extra data: its custom effects. */
public class PotionMeta extends ItemMeta {
    private final List<PotionEffect> customEffects = new ArrayList<>();

    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(customEffects);
    }

    /**
     * Always appends; Bukkit's honours overwrite for same-type effects.
     */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        return customEffects.add(effect);
    }
}
