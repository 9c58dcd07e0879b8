package org.bukkit;

/** Stand-in for a copy of a chunk's blocks taken at one moment; block coordinates are chunk-relative. */
public class ChunkSnapshot {
    static final int HEIGHT = 256;
    private final int x;
    private final int z;
    private final Material[][][] types;

    ChunkSnapshot(int x, int z, Material[][][] types) {
        this.x = x;
        this.z = z;
        this.types = types;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Material getBlockType(int bx, int by, int bz) {
        return types[bx][by][bz];
    }

    /** One above the highest block that is not air, 0 for an empty column. */
    public int getHighestBlockYAt(int bx, int bz) {
        for (int by = HEIGHT - 1; by >= 0; by--) {
            if (types[bx][by][bz] != Material.AIR) {
                return by + 1;
            }
        }
        return 0;
    }
}
