package ProtocolLibPackets;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.ChunkCoordIntPair;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** The server's packet that changes many blocks of one chunk at once, built on ProtocolLib. */
public class WrapperPlayServerMultiBlockChange {
    public final PacketContainer handle = new PacketContainer(PacketType.Play.Server.MULTI_BLOCK_CHANGE);

    public void setChunk(ChunkCoordIntPair chunk) {
        handle.getSpecificModifier(ChunkCoordIntPair.class).write(0, chunk);
    }

    /** Sets the changed blocks, with the location they were worked out for. */
    public void setRecords(Location origin, List<MultiBlockChangeInfo> records) {
        // The origin is written into the packet's first Location field.
        handle.getSpecificModifier(Location.class).write(0, origin);
        // The list is copied into a new array at this call, so changing records afterwards does
        // not reach the packet; an empty list writes an empty array.
        handle.getSpecificModifier(MultiBlockChangeInfo[].class).write(0, records.toArray(new MultiBlockChangeInfo[0]));
    }

    public void sendPacket(Player receiver) {
        // Every call sends this same container, so a second call sends whatever it holds by then.
        ProtocolLibrary.getProtocolManager().sendServerPacket(receiver, handle);
    }
}
