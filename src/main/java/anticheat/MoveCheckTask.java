/*
 * Run after a move event, removes the player's name from owner.movingPlayers when the player's
 * location at run time lies within 0.1 blocks of the event's destination, except in alternate
 * mode.
 */
package anticheat;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

class MoveCheckTask implements Runnable {

	final MainPlugin owner;

	private final Player player;
	private final PlayerMoveEvent event;

	MoveCheckTask(MainPlugin val, Player p, PlayerMoveEvent ev) {
		owner = val;
		player = p;
		event = ev;
	}

	@Override
	public void run() {
		double dist = MainPlugin.distance(player.getLocation(), event.getTo());
		// Forget the player once the move was shorter than 0.1 blocks
		if (!Settings.altMode && dist < 0.1) {

			owner.movingPlayers.remove(player.getName()); 
			
		}
	}
}
