/*
 * Scheduled by CastEventListener after a cast, this task removes the player's name from
 * MainPlugin.casters when it runs.
 */
package anticheat;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class CastUntrackTask extends BukkitRunnable {
    private final Player player;
    final CastEventListener owner;

    CastUntrackTask(CastEventListener cast, Player player) {
        owner = cast;

        this.player = player;
    }

    public void run() {
        MainPlugin.casters.remove(player.getName());
    }
}
