package com.comphenix.protocol.events;

import java.util.List;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

/** Stand-in for ProtocolLib's packet listener base: the plug-in, priority and packet types it listens to. */
public abstract class PacketAdapter {
    protected final Plugin plugin;
    private final ListenerPriority priority;
    private final List<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = List.of(types);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public ListenerPriority getPriority() {
        return priority;
    }

    public List<PacketType> getTypes() {
        return types;
    }

    /**
     * Empty in this stub, unlike ProtocolLib, whose default throws IllegalStateException asking
     * for an override.
     */
    public void onPacketReceiving(PacketEvent event) {
    }
}
