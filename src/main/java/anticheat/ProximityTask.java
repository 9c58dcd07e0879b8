/*
 * Runs one check of a player's horizontal distance from a target location and updates that
 * player's violation score. It cancels the SpeedSampler's scheduled task and returns early if
 * lastSeen for the player is at or after sessionStart, or if the player is in another world. Going
 * beyond radius times factor sets the sampler's active flag, which this class never clears. Until
 * baseTime plus graceMillis has passed, it returns without cancelling the task. After that, it
 * raises the score if active is false or lowers it if true, then cancels the task.
 */
package anticheat;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

class ProximityTask implements Runnable {

    final MainPlugin plugin;
    private final Player player;
    private final long sessionStart;
    private final SpeedSampler taskHandle;
    private final Location targetLocation;
    private final double radius;
    private final double factor;
    private final long baseTime;
    private final int graceMillis;
    /**
     * Thirteen decoded strings that run() uses as chat messages, as configuration keys and as
     * arguments to flag.
     */
    private static final String[] STRINGS = new String[13];

    static {
        // Encoded strings, XOR-decoded once when the class loads
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        for (int n = 0; n < encoded.length; n++) {
            STRINGS[n] = decode(encoded[n]);
        }
    }

    /**
     * XORs each character with a key picked by its index modulo 5, so the key pattern repeats
     * every five characters, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        return new String(chars).intern();
    }

    ProximityTask(MainPlugin plugin, Player player, long sessionStart, SpeedSampler taskHandle, Location targetLocation, double radius, double factor, long baseTime, int graceMillis) {
        this.plugin = plugin;
        this.player = player;
        this.sessionStart = sessionStart;
        this.taskHandle = taskHandle;
        this.targetLocation = targetLocation;
        this.radius = radius;
        this.factor = factor;
        this.baseTime = baseTime;
        this.graceMillis = graceMillis;
    }

    @Override
    public void run() {
        // Step counter for debug output: each message to a watched player carries the current
        // value, which then increments.
        int i = 0;

        if (MainPlugin.settings.lastSeen.containsKey(player.getName()) && sessionStart <= MainPlugin.settings.lastSeen.get(player.getName())) {
            Bukkit.getScheduler().cancelTask(taskHandle.taskId);
            return;
        }
        if (plugin.watched.contains(player.getName())) {
            player.sendMessage(STRINGS[12] + i++);
        }
        if (!player.getWorld().equals(targetLocation.getWorld())) {
            Bukkit.getScheduler().cancelTask(taskHandle.taskId);
            return;
        }
        // Offset from the player to the target. Only the magnitudes of X and Z are kept, and
        // height is zeroed.
        Location relativePos = targetLocation.clone().subtract(player.getLocation());

        relativePos.setX(Math.abs(relativePos.getX()));
        relativePos.setY(0.0D);
        relativePos.setZ(Math.abs(relativePos.getZ()));

        if (plugin.watched.contains(player.getName())) {
            player.sendMessage(STRINGS[12] + i++);
        }
        // Sum of the axis distances, not the straight-line distance: dx 3 and dz 4 give 7, not 5.
        double horizontalDistance = relativePos.getX() + relativePos.getZ();
        if (plugin.notified.contains(player.getName())) {
            player.sendMessage(STRINGS[9] + horizontalDistance);
        }
        if (plugin.watched.contains(player.getName())) {
            player.sendMessage(STRINGS[12] + i++);
        }
        // With radius 5 and factor 1.5 the limit is 7.5, so a distance of 7 leaves active
        // unchanged.
        double allowedDistance = radius * factor;
        if (horizontalDistance > allowedDistance) {
            taskHandle.active = true;
            if (plugin.watched.contains(player.getName())) {
                player.sendMessage(STRINGS[7]);
            }
        }
        if (plugin.watched.contains(player.getName())) {
            player.sendMessage(STRINGS[12] + i++);
        }
        long currentTime = System.currentTimeMillis();
        long graceExpiry = baseTime + graceMillis;
        // Leaves the task scheduled, so no scoring or cancelling happens during the grace window.
        if (currentTime <= graceExpiry) {
            return;
        }
        if (plugin.watched.contains(player.getName())) {
            player.sendMessage(STRINGS[12] + i++);
        }
        boolean leftRange = taskHandle.active;
        if (!leftRange) {
            if (plugin.watched.contains(player.getName())) {
                player.sendMessage(STRINGS[12] + i++);
            }
            if (plugin.notified.contains(player.getName())) {
                player.sendMessage(STRINGS[2]);
            }
            if (plugin.watched.contains(player.getName())) {
                player.sendMessage(STRINGS[12] + i++);
            }
            // A first failure only stores 1.0 with no threshold check. With a threshold of 2, the
            // score reaches 2 on the second failure without flagging and 3 on the third, which
            // flags.
            if (!plugin.violations.containsKey(player.getName())) {
                plugin.violations.put(player.getName(), 1.0D);
            } else {
                double violationScore = plugin.violations.get(player.getName()) + 1.0D;
                plugin.violations.put(player.getName(), violationScore);
                double threshold = MainPlugin.config.getDouble(STRINGS[6], true);
                if (violationScore > threshold) {
                    MainPlugin.settings.flag(player, STRINGS[3], STRINGS[5], STRINGS[11] + radius + STRINGS[4] + horizontalDistance + STRINGS[10] + factor + "", STRINGS[8]);
                }
            }
        } else {
            if (plugin.notified.contains(player.getName())) {
                player.sendMessage(STRINGS[1]);
            }
            if (plugin.violations.containsKey(player.getName())) {
                // Only an existing entry is reduced; none is created here. An entry is removed
                // only when it drops below zero, so a score of exactly zero stays stored.
                double violationScore = plugin.violations.get(player.getName()) - MainPlugin.config.getDouble(STRINGS[0], true);
                plugin.violations.put(player.getName(), violationScore);
                if (violationScore < 0.0D) {
                    plugin.violations.remove(player.getName());
                }
            }
        }
        // Reached in both branches once the grace window is over, so each task scores at most once
        // before it is cancelled.
        Bukkit.getScheduler().cancelTask(taskHandle.taskId);
    }
}
