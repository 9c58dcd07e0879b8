package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for ProtocolLib's packet manager: packets a plug-in sends are delivered to the stand-in
 * player, and packets a client sends are handed to the adapters registered for their type.
 */
public class ProtocolManager {
    private final List<PacketAdapter> adapters = new ArrayList<>();

    public void addPacketListener(PacketAdapter adapter) {
        adapters.add(adapter);
    }

    public void removePacketListeners(Plugin plugin) {
        adapters.removeIf(a -> a.getPlugin() == plugin);
    }

    public List<PacketAdapter> getPacketListeners() {
        return new ArrayList<>(adapters);
    }

    public void sendServerPacket(Player receiver, PacketContainer packet) {
        receiver.packets.add(packet);
    }

    /** A packet from the player's client; returns false when an adapter cancelled it. */
    public boolean receiveClientPacket(Player sender, PacketContainer packet) {
        PacketEvent event = new PacketEvent(packet, sender);
        // Registration order, not ListenerPriority order as in ProtocolLib.
        for (PacketAdapter adapter : getPacketListeners()) {
            if (adapter.getTypes().contains(packet.getType())) {
                adapter.onPacketReceiving(event);
            }
        }
        return !event.isCancelled();
    }
}
