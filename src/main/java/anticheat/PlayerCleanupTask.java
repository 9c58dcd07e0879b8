/*
 * When run, removes a player's name-keyed entries from the fallStates and pendingLanding
 * collections held by the given Settings.
 */
package anticheat;

import org.bukkit.entity.Player;

class PlayerCleanupTask implements Runnable {

	final Settings state;

	private final Player player;

	PlayerCleanupTask(Settings state, Player player) {

		this.state = state;
		
		this.player = player;

	}

	@Override
	public void run() {

		state.fallStates.remove(player.getName());

		state.pendingLanding.remove(player.getName());

	}
	
}
