/*
 * For each player in the manager's player collection, run() replays a move event whose start and
 * end are the same location through the shared listener, then, only when Settings.enabled is
 * false, steps six PlayerData values toward 1.0 or 0.0 from the player's current state.
 * toggleTimer(3) is called before and after the replay and toggleTimer(5) before and after the
 * value updates.
 */
package anticheat;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

class StaminaTask implements Runnable {

	int counter;
	final MainPlugin manager;
	/**
	 * Filled once by the static block; entries 0 and 1 are sent as messages to exempt players.
	 */
	private static final String strings[];

	static {
		String encoded[] = { "", "" };
		String decoded[] = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char chars[] = encoded[n].toCharArray();
			// XOR with a repeating five-value key
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 71;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 17;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		strings = decoded;
	}

	StaminaTask(MainPlugin mainplugin) {
		manager = mainplugin;
		counter = 0;
	}

	@Override
	public void run() {
		// Read once so every player in one pass sees the same setting.
		boolean enabled = Settings.enabled;
		Iterator<Player> iterator = manager.players.iterator();
		while (iterator.hasNext()) {
			Player player = iterator.next();
			manager.toggleTimer(3);
			try {
				Location location = player.getLocation();
				PlayerMoveEvent playermoveevent = new PlayerMoveEvent(player, location, location);
				// Set just for the onMove call; the finally block clears it even when onMove
				// throws.
				MainPlugin.listener.ignoreMove = true;
				MainPlugin.listener.onMove(playermoveevent);
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				MainPlugin.listener.ignoreMove = false;
			}
			manager.toggleTimer(3);
			manager.toggleTimer(5);
			try {
				// A player with no entry gives null here; the resulting exception is caught below,
				// so only that player's updates are skipped.
				PlayerData playerdata = manager.playerData.get(player.getName());
				// the flag skips all stamina updates
				if (!enabled) {
					if (player.isBlocking()) {
						if (manager.exempt.contains(player.getName())) {
							player.sendMessage(strings[0]);
						}
						// Each value moves in fixed steps and is clamped, so from 0.0 it reaches
						// 1.0 after about 20 runs; clamping to exactly 1.0 lets the != test stop
						// further steps despite floating-point drift.
						if (playerdata.offsetY != 1.0D) {
							playerdata.offsetY += 0.05D;
							if (playerdata.offsetY > 1.0D) {
								playerdata.offsetY = 1.0D;
							}
						}
					} else if (playerdata.offsetY != 0.0D) {
						playerdata.offsetY -= 0.05D;
						if (playerdata.offsetY < 0.0D) {
							playerdata.offsetY = 0.0D;
						}
					}

					if (player.isSprinting()) {
						if (manager.exempt.contains(player.getName())) {
							player.sendMessage(strings[1]);
						}
						if (playerdata.offsetX != 1.0D) {
							playerdata.offsetX += 0.05D;
							if (playerdata.offsetX > 1.0D) {
								playerdata.offsetX = 1.0D;
							}
						}
					} else if (playerdata.offsetX != 0.0D) {
						playerdata.offsetX -= 0.05D;
						if (playerdata.offsetX < 0.0D) {
							playerdata.offsetX = 0.0D;
						}
					}

					if (playerdata.onGround) {
						if (playerdata.offsetZ != 1.0D) {
							// offsetZ rises by 0.025 but falls by 0.05, so it takes about 40
							// grounded runs to fill and 20 airborne runs to empty.
							playerdata.offsetZ += 0.025D;
							if (playerdata.offsetZ > 1.0D) {
								playerdata.offsetZ = 1.0D;
							}
						}
					} else if (playerdata.offsetZ != 0.0D) {
						playerdata.offsetZ -= 0.05D;
						if (playerdata.offsetZ < 0.0D) {
							playerdata.offsetZ = 0.0D;
						}
					}

					// speedX and speedY use the opposite ratio: they rise by 0.05 and fall by
					// 0.025.
					if (playerdata.sneaking) {
						if (playerdata.speedX != 1.0D) {
							playerdata.speedX += 0.05D;
							if (playerdata.speedX > 1.0D) {
								playerdata.speedX = 1.0D;
							}
						}
					} else if (playerdata.speedX != 0.0D) {
						playerdata.speedX -= 0.025D;
						if (playerdata.speedX < 0.0D) {
							playerdata.speedX = 0.0D;
						}
					}

					if (playerdata.inWater) {
						if (playerdata.speedY != 1.0D) {
							playerdata.speedY += 0.05D;
							if (playerdata.speedY > 1.0D) {
								playerdata.speedY = 1.0D;
							}
						}
					} else if (playerdata.speedY != 0.0D) {
						playerdata.speedY -= 0.025D;
						if (playerdata.speedY < 0.0D) {
							playerdata.speedY = 0.0D;
						}
					}

					// Reads the live sneaking state, while speedX above uses the stored playerdata
					// flag.
					if (player.isSneaking()) {
						if (playerdata.speedZ != 1.0D) {
							playerdata.speedZ += 0.04000000000000001D;
							if (playerdata.speedZ > 1.0D) {
								playerdata.speedZ = 1.0D;
							}
						}
					} else if (playerdata.speedZ != 0.0D) {
						playerdata.speedZ -= 0.05D;
						if (playerdata.speedZ < 0.0D) {
							playerdata.speedZ = 0.0D;
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Still reached after a caught exception, so both calls happen for every player.
			manager.toggleTimer(5);
		}
	}
}
