package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit API's self-scheduling task. */
public abstract class BukkitRunnable implements Runnable {
    /** Runs this task once after the delay in ticks; returns its task id. */
    public int runTaskLater(Plugin plugin, long delay) {
        // Returns an id rather than Bukkit's BukkitTask, and allows scheduling the same task
        // twice, which Bukkit refuses.
        return Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, delay);
    }
}
