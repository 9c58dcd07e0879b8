package org.bukkit;

import org.bukkit.entity.Entity;

/** Stand-in for a 16x16 column of a world. */
public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }

    /** Copies the chunk's blocks as they are now. */
    public ChunkSnapshot getChunkSnapshot() {
        // Covers heights 0 to 255 whatever the world, unlike Bukkit, whose snapshot follows the
        // world's own height limits.
        Material[][][] types = new Material[16][ChunkSnapshot.HEIGHT][16];
        for (int bx = 0; bx < 16; bx++) {
            for (int by = 0; by < ChunkSnapshot.HEIGHT; by++) {
                for (int bz = 0; bz < 16; bz++) {
                    types[bx][by][bz] = world.getType(x * 16 + bx, by, z * 16 + bz);
                }
            }
        }
        return new ChunkSnapshot(x, z, types);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Chunk && ((Chunk) o).world == world && ((Chunk) o).x == x && ((Chunk) o).z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }
}
