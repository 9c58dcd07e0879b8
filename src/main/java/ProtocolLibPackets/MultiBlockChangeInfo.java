package ProtocolLibPackets;

import com.comphenix.protocol.wrappers.WrappedBlockData;

import org.bukkit.Location;

/** One changed block of a MultiBlockChange: its position in the chunk and the block the client is shown. */
public class MultiBlockChangeInfo {
    public final Location location;
    public final WrappedBlockData data;

    /**
     * Both references are kept as given, not copied, so a later change to the passed Location
     * shows through.
     */
    public MultiBlockChangeInfo(Location location, WrappedBlockData data) {
        this.location = location;
        this.data = data;
    }
}
