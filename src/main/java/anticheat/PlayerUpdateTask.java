/*
 * Runs a periodic pass over the plugin's players. It flags names on the exempt list and may kick
 * them, saves each player's position, and raises a per-player vertical-speed score while the
 * player is in a block, flagging once it passes a configured maximum and decaying it otherwise.
 * Afterwards it decays every entry in the static scores map by decayRate and deletes entries
 * already at or below zero.
 */
package anticheat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

class PlayerUpdateTask implements Runnable {
	
	final MainPlugin plugin;
	
	/**
	 * Counts player iterations across all runs and is not reset here, so with two players the
	 * first evaluation happens on the third run's second player (count 6).
	 */
	int savedCount;

	PlayerUpdateTask(MainPlugin plugin) {
		
		this.plugin = plugin;
		
		savedCount = 0;
		
	}

	@Override
	public void run() {

		// for-each loop all the players in the server
		for (Player player : plugin.players) {
			
			// Exempt names are flagged; a kick also needs the player online and a boolean config
			// setting enabled.
			if (plugin.exemptNames.contains(player.getName())) {
				
				MainPlugin.settings.flag(player, strings[6], strings[4], strings[0], strings[4]);
				
				boolean isOnline = player.isOnline(); // player online check
					
				// if the player is online
				if (isOnline) {
					
					boolean kickExempts = MainPlugin.config.getBoolean(strings[7]); // kick-exempts check
					
					// if kick-exempts is enabled
					if (kickExempts) {
												
						player.kickPlayer(strings[2]); // kick player
						
					}
										
				}
				
			}

			plugin.lastPositions.put(player.getName(), player.getLocation().toVector()); // save last vector of player

			savedCount++;

			// only evaluate player data once more than five updates have been counted
			if (savedCount > 5) {
				
				PlayerData playerData = PlayerData.get(player);
				
				// The flag is cleared after each evaluation, so an increment counts only a flag
				// set since the previous evaluation.
				if (playerData.inBlock) {
					
					// Starting from 0 with a configured max of 3, the flag fires on the fourth
					// straight in-block evaluation (4 > 3) and each one after.
					playerData.verticalSpeed += 1.0;
					
					int max = MainPlugin.config.getInt(strings[3], true); // create threshold
					
					// if the player is above the threshold
					if (playerData.verticalSpeed > max) {
						
						MainPlugin.settings.flag(player, strings[5], strings[1], strings[8] + playerData.lastPitch, strings[1]);
						
					}
					
				} else {
					
					// Clamped at zero: 2.5 with decayRate 1.0 becomes 1.5, and 0.5 becomes 0.0.
					playerData.verticalSpeed = Math.max(0.0, playerData.verticalSpeed - 1.0 * MainPlugin.decayRate); // adjust for decay
					
				}
				
				playerData.inBlock = false;
				
			}
			
		}

		Collection<String> keys = MainPlugin.scores.keySet();
		
		// Removal waits for a second loop so the key set is not structurally changed while it is
		// iterated.
		List<String> removeList = new ArrayList<String>();
		
		for (String key : keys) {
			
			double scoreThreat = MainPlugin.scores.get(key);
			
			if (scoreThreat > 0) { // if threat score is above 0
				
				// This can go negative, as 0.4 with decayRate 1.0 gives -0.6; that key is removed
				// on the next run.
				MainPlugin.scores.put(key, scoreThreat - 1.0 * MainPlugin.decayRate); // decay threat score
				
			} else { // fully decayed
				
				removeList.add(key); // remove key
				
			}
			
		}
		
		for (String key : removeList)
			
			MainPlugin.scores.remove(key);
		
			
	}

	/**
	 * Nine values built once at class load and read by index in run() as flag arguments, the kick
	 * message and config keys.
	 */
	private static final String[] strings;

	/**
	 * Decodes the XOR-obfuscated message strings.
	 */
	static {
		final String[] result = new String[9];
		final int[] keys = new int[] {35, 14, 68, 53, 78};
		int ri = 0;
		char[] string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		string = "". toCharArray();
		for (int i = 0, l = string.length; i < l; i++) string[i] ^= keys[i % 5];
		result[ri++] = new String(string).intern();
		strings = result;
	}

}
