package org.bukkit.potion;

/** Stand-in for the Bukkit API's kinds of potion effect. */
public class PotionEffectType {
    /**
     * Only three types here; Bukkit defines many more.
     */
    public static final PotionEffectType JUMP = new PotionEffectType("JUMP");
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType LEVITATION = new PotionEffectType("LEVITATION");

    private final String name;

    public PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
