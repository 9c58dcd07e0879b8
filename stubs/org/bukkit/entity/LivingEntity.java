package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

/** Stand-in for an entity with health and potion effects. */
public class LivingEntity extends Entity {
    private double health = 20.0D;
    private final List<PotionEffect> effects = new ArrayList<>();

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() {
        return health;
    }

    public void damage(double amount) {
        health = Math.max(0.0D, health - amount);
    }

    @Override
    public boolean isDead() {
        return health <= 0.0D || super.isDead();
    }

    /**
     * Fixed at 1.62 for every kind and pose, unlike Bukkit, where eye height depends on the
     * entity.
     */
    public double getEyeHeight() {
        return 1.62D;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects);
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.add(effect);
    }
}
