package org.bukkit;

/** Stand-in for the Bukkit API's block and item kinds: the ones the plug-in, its host example and tests use. */
public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), COBBLESTONE(true), BEDROCK(true),
    COAL_ORE(true), IRON_ORE(true), GOLD_ORE(true), DIAMOND_ORE(true),
    WATER(false), LAVA(false), LADDER(false), VINE(false), COBWEB(false), SLIME_BLOCK(true), PISTON(true),
    ICE(true), PACKED_ICE(true), BLUE_ICE(true),
    TALL_GRASS(false), FERN(false), LARGE_FERN(false), SEAGRASS(false), TALL_SEAGRASS(false),
    DIAMOND_SWORD(false), POTION(false), SPLASH_POTION(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
