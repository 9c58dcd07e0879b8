package anticheat;

import org.bukkit.Location;

/** One position the move listener recorded for the fly check. */
class PositionRecord {
    /** Server ticks per second when the position was recorded. */
    final double tps;
    /** When it was recorded, in hundredths of a second. */
    final long timestamp;
    final Location location;
    /** Recorded from a replayed move rather than a real one. */
    final boolean dirty;

    PositionRecord(double tps, long timestamp, Location location, boolean dirty) {
        this.tps = tps;
        this.timestamp = timestamp;
        this.location = location;
        this.dirty = dirty;
    }
}
