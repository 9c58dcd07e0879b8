package com.comphenix.protocol.wrappers;

import org.bukkit.Material;

/** Stand-in for ProtocolLib's block state as sent to clients: a material and its data value. */
public class WrappedBlockData {
    private Material type;
    private int data;

    private WrappedBlockData(Material type) {
        this.type = type;
    }

    public static WrappedBlockData createData(Material type) {
        return new WrappedBlockData(type);
    }

    public Material getType() {
        return type;
    }

    public int getData() {
        return data;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public void setTypeAndData(Material type, int data) {
        this.type = type;
        this.data = data;
    }
}
