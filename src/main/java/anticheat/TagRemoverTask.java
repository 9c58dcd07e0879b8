/*
 * BukkitRunnable that, when run, removes the player's name from the static
 * MainPlugin.taggedPlayers. The listener reference is only stored.
 */
package anticheat;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class TagRemoverTask
extends BukkitRunnable {
    final CastEventListener plugin;
    private final Player player;

    TagRemoverTask(CastEventListener spellListener, Player player) {
        this.plugin = spellListener;
        this.player = player;
    }

    public void run() {
        MainPlugin.taggedPlayers.remove(this.player.getName());
    }
}
