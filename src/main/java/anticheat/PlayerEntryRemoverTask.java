/*
 * Runnable that, when run, removes the player's name from the main plugin's trackedNames.
 */
package anticheat;

import org.bukkit.entity.Player;

class PlayerEntryRemoverTask
implements Runnable {
    final MainPlugin plugin;
    private final Player player;

    PlayerEntryRemoverTask(MainPlugin mainPlugin, Player player) {
        this.plugin = mainPlugin;
        this.player = player;
    }

    @Override
    public void run() {
        // The name is read from the Player when the task runs, not when it is built.
        this.plugin.trackedNames.remove(this.player.getName());
    }
}
