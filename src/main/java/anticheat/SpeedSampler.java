package anticheat;

import org.bukkit.Bukkit;

/** The handle of a repeating per-player task: its task id and whether it saw the player leave range. */
class SpeedSampler {
    static long token;
    int taskId;
    boolean active;

    void stop() {
        // Cancels only the scheduler task whose id is stored in taskId.
        Bukkit.getScheduler().cancelTask(taskId);
    }
}
