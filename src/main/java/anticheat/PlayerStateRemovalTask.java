/*
 * Delayed task that removes one player's name from Settings.recentPlayers when it runs.
 */
package anticheat;

import org.bukkit.entity.Player;

class PlayerStateRemovalTask implements Runnable {
    final Settings manager;
    private final Player player;

    PlayerStateRemovalTask(Settings manager, Player player) {
        this.manager = manager;
        this.player = player;
    }

    @Override
    public void run() {
        this.manager.recentPlayers.remove(this.player.getName());
    }
}
