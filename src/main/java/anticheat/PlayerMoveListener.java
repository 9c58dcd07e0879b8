/*
 * Checks each incoming position packet against the player's stored last position and flags large
 * jumps. Without the teleport setting, a single move of more than 12 blocks is cancelled and flags
 * the player at once. With the setting, moves beyond the configured distance may be cancelled and
 * are counted in moveCounts. The player is flagged once that count reaches the configured limit,
 * or 5 if none is set. Exempt players are always ignored, and outside debug mode flying or dead
 * players are ignored too.
 */
package anticheat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

class PlayerMoveListener extends PacketAdapter {

	PlayerMoveListener(MainPlugin plugin, Plugin bukkitPlugin, ListenerPriority listenerPriority, PacketType... types) {
		super(bukkitPlugin, listenerPriority, types);

		this.owner = plugin;
	}

	final MainPlugin owner;

	public void onPacketReceiving(PacketEvent event) {
		boolean flag = Settings.debug;

		try {
			Player player = event.getPlayer();

			if (MainPlugin.settings.exempt.contains(player) || (!flag && player.isFlying()))
				return;

			PacketContainer packet = event.getPacket();
			Double x = (Double) packet.getDoubles().read(0);
			Double y = (Double) packet.getDoubles().read(1);
			Double z = (Double) packet.getDoubles().read(2);

			Vector newLoc = new Vector(x, y, z);

			boolean hasLastLocation = owner.lastPositions.containsKey(player.getName());

			// The first packet for a player stores the server-side location, not the packet's
			// position, as the reference point.
			if (!flag && !hasLastLocation)
				owner.lastPositions.put(player.getName(), player.getLocation().toVector());

			boolean isNotDead = !player.isDead();

			if (!flag) {
				if (!isNotDead)
					return;

				boolean detectionTeleporting = MainPlugin.config.hasKey(strings[2]);

				// Without the teleport setting only a fixed 12 block jump is checked
				if (!detectionTeleporting) {
					if (newLoc.distance(owner.lastPositions.get(player.getName())) > 12) {
						event.setCancelled(true);
						MainPlugin.settings.flaggedPlayers.add(player.getName());
					}

					return;
				}

				if (!(newLoc.distance(owner.lastPositions.get(player.getName())) > MainPlugin.config
						.getDouble(strings[0])))
					return;

				if (MainPlugin.config.getBoolean(strings[3]))
					event.setCancelled(true);

				// The first over-threshold move sets the count to 1. With the default limit of 5,
				// the fifth over-threshold move raises it to 5, flags the player and clears the
				// count.
				if (!owner.moveCounts.containsKey(player.getName())) {
					owner.moveCounts.put(player.getName(), 1.0);

					return;
				}
			} else if (isNotDead) {
				owner.moveCounts.put(player.getName(), 1.0);
			}

			double count = owner.moveCounts.get(player.getName()) + 1;
			owner.moveCounts.put(player.getName(), count);

			boolean hasLimit = MainPlugin.config.hasKey(strings[1]);

			if (!flag) {
				if (!(count >= (hasLimit ? MainPlugin.config.getInt(strings[1]) : 5)))
					return;

				MainPlugin.settings.flaggedPlayers.add(player.getName());
			}

			// Clearing the count restarts counting after a flag. In debug mode it is cleared on
			// every packet that reaches this point.
			owner.moveCounts.remove(player.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(strings[4]);
		}
	}

	private static final String[] strings;

	static {
		strings = new String[] { decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt("") };
	}

	// Strings are stored XOR-encoded with a five-value key
	private static String decrypt(String value) {
		char[] b = value.toCharArray();
		int i = 0;

		while (i < b.length) {
			b[i] = (char) (b[i] ^ (switch (i % 5) {
				case 0:
					yield 110;
				case 1:
					yield 5;
				case 2:
					yield 16;
				case 3:
					yield 99;
				default:
					yield 70;
			}));
			i++;
		}

		return new String(b).intern();
	}
}
