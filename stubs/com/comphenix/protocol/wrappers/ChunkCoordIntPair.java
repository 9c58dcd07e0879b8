package com.comphenix.protocol.wrappers;

/** Stand-in for ProtocolLib's chunk coordinates. */
public class ChunkCoordIntPair {
    private final int chunkX;
    private final int chunkZ;

    public ChunkCoordIntPair(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }
}
