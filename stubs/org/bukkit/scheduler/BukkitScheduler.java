package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the server's scheduler: tasks run on the server's tick, a delay of 0 meaning the next
 * tick. A task that throws is logged and, when repeating, runs again.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncRepeatingTask(plugin, task, 0L, -1L);
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, -1L);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // No enabled check here; Bukkit refuses tasks from a disabled plug-in.
        Task scheduled = new Task(nextId++, plugin, task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled.id;
    }

    public void cancelTask(int id) {
        tasks.removeIf(t -> t.id == id);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    public List<Task> getPendingTasks() {
        return new ArrayList<>(tasks);
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        currentTick++;
        for (Task task : getPendingTasks()) {
            if (task.nextRun > currentTick || !tasks.contains(task)) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().log("Task #" + task.id + " for " + task.plugin.getName() + " generated an exception: " + e);
                e.printStackTrace();
            }
        }
    }

    /** A scheduled task; a period of -1 runs it once. */
    public static class Task {
        public final int id;
        public final Plugin plugin;
        public final Runnable runnable;
        public final long period;
        long nextRun;

        Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }
}
