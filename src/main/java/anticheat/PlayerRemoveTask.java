/*
 * When run, removes the given Player object, not its name, from the plugin's playerTasks
 * collection.
 */
package anticheat;

import org.bukkit.entity.Player;

class PlayerRemoveTask implements Runnable {


	final MainPlugin plugin;

	private final Player player;

	PlayerRemoveTask(MainPlugin plugin, Player player) {
		
		this.plugin = plugin;
		
		this.player = player;
		
	}

	@Override
	public void run() {
		
		plugin.playerTasks.remove(player);
		
	}

}
