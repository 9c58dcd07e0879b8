/*
 * Runnable that keeps a plugin reference, a map, a second plugin reference and a player, but does
 * nothing when it runs.
 */
package anticheat;

import java.util.HashMap;

import org.bukkit.entity.Player;

class EmptyTask
implements Runnable {
    final MainPlugin plugin;
    private final HashMap map;
    private final MainPlugin otherPlugin;
    private final Player player;

    EmptyTask(MainPlugin mainPlugin, HashMap hashMap, MainPlugin otherPlugin, Player player) {
        this.plugin = mainPlugin;
        this.map = hashMap;
        this.otherPlugin = otherPlugin;
        this.player = player;
    }

    @Override
    public void run() {
    }
}
