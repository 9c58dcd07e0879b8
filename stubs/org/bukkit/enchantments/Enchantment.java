package org.bukkit.enchantments;

/** Stand-in for the Bukkit API's enchantments. */
public class Enchantment {
    public static final Enchantment SHARPNESS = new Enchantment("SHARPNESS");

    private final String name;

    public Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
