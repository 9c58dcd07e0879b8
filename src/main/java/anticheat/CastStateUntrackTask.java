/*
 * Delayed task that removes one player's name from the shared MainPlugin.casters collection when
 * the scheduler runs it, which ends that player's caster state.
 */
package anticheat;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class CastStateUntrackTask extends BukkitRunnable {
    private final Player player;
    final CastEventListener manager;

    CastStateUntrackTask(CastEventListener manager, Player player) {
        this.manager = manager;
        this.player = player;
    }

    public void run() {
        MainPlugin.casters.remove(this.player.getName());
    }
}
