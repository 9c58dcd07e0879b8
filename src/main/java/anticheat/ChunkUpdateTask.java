/*
 * Hides blocks from players by resending chunk contents. On each run it goes through every cached
 * chunk snapshot of each player in the owner's list. For each chunk not yet sent, it scans every
 * column up to the lower of y 128 and the highest block, then sends one multi-block change packet
 * for that chunk. Outside debug mode, only materials in the owner's ignored set are rewritten, and
 * they are sent as stone. In debug mode, every scanned block is resent as itself. Each player's
 * chunkSnapshots records what has been sent, and entries not seen in the current pass are dropped.
 */
package anticheat;

import ProtocolLibPackets.MultiBlockChangeInfo;
import ProtocolLibPackets.WrapperPlayServerMultiBlockChange;

import com.comphenix.protocol.wrappers.ChunkCoordIntPair;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

class ChunkUpdateTask implements Runnable {

	private static final String[] strings;

	ChunkUpdateTask(MainPlugin plugin) {
		this.owner = plugin;
	}

	final MainPlugin owner;

	@Override
	public void run() {
		boolean flag = Settings.debug;

		// The chunk limit starts as 1 or 0 from a config flag. Outside debug mode, a 0 ends the
		// run; otherwise the limit becomes 2 unless a configured limit replaces it.
		int maxChunks = MainPlugin.config.getBoolean(strings[1]) ? 1 : 0;

		if (!flag) {
			if (maxChunks == 0)
				return;

			maxChunks = 2;
		}

		if (MainPlugin.config.hasKey(strings[0]))
			maxChunks = !flag ? MainPlugin.config.getInt(strings[0]) : 1;
		else if (flag)
			maxChunks = 0;

		for (Player player : owner.players) {
			PlayerData data = PlayerData.get(player);
			ArrayList<ChunkSnapshot> seen = new ArrayList<>();
			World world = player.getWorld();
			int chunkCount = 0;

			for (ChunkSnapshot chunk : data.chunkCache.values()) {
				if (chunk == null)
					continue;

				if (!flag) {
					// chunkCount is tested before it is incremented, so a limit of 2 lets counts
					// 0, 1 and 2 through, which is three chunks per player per run. Skipped chunks
					// never enter seen, so they are removed from chunkSnapshots below and can be
					// processed on a later run.
					if (maxChunks > 0 && chunkCount > maxChunks)
						continue;

					seen.add(chunk);

					// A snapshot already in chunkSnapshots was sent on an earlier run and is not
					// scanned again.
					if (data.chunkSnapshots.contains(chunk))
						continue;

					data.chunkSnapshots.add(chunk);
				}

				chunkCount++;

				List<MultiBlockChangeInfo> results = new ArrayList<MultiBlockChangeInfo>();

				for (int x = 0; x < 16; x++) {
					for (int z = 0; z < 16; z++) {
						for (int y = 0; y < 128 && y < chunk.getHighestBlockYAt(x, z); y++) {
							Material blockToCheck = null;

							try {
								blockToCheck = chunk.getBlockType(x, y, z);
							} catch (NoSuchMethodError e) {
								Method getBlockType;

								try {
									Class[] parameterTypes = new Class[] { int.class, int.class, int.class };
									Class chunkClass = chunk.getClass();

									getBlockType = chunkClass.getMethod(ReflectionUtil.methodName(parameterTypes,
											strings[3], chunkClass), parameterTypes);

									int value = (int) MainPlugin.invoke(getBlockType, chunk, x, y, z);

									blockToCheck = (Material) MainPlugin.invoke(Material.class.getMethod(strings[2], new Class[] { int.class }),
											Material.class, value);
								} catch (Exception exe) {
									exe.printStackTrace();
								}
							}

							boolean containsMaterial = owner.ignoredMaterials.contains(blockToCheck);

							WrappedBlockData blockData = null;

							// Listed materials are sent to the client as stone
							if (flag) {
								blockData = WrappedBlockData.createData(blockToCheck);
								blockData.setTypeAndData(blockToCheck, 0);
							} else if (containsMaterial) {
								blockData = WrappedBlockData.createData(Material.STONE);
								blockData.setType(Material.STONE);
							}

							// Records carry chunk-local x, y and z, not world coordinates.
							if (blockData != null)
								results.add(new MultiBlockChangeInfo(new Location(world, x, y, z), blockData));
						}
					}
				}

				WrapperPlayServerMultiBlockChange change = new WrapperPlayServerMultiBlockChange();
				change.setChunk(new ChunkCoordIntPair(chunk.getX(), chunk.getZ()));
				change.setRecords(player.getLocation(), results);
				change.sendPacket(player);
			}

			ArrayList<ChunkSnapshot> toRemove = new ArrayList<>();

			// Every recorded snapshot missing from this pass's seen list is forgotten, so that
			// chunk is scanned and sent again if it comes back.
			for (ChunkSnapshot chunk : data.chunkSnapshots) {
				if (!seen.contains(chunk))
					toRemove.add(chunk);
			}

			for (ChunkSnapshot chunk : toRemove)
				data.chunkSnapshots.remove(chunk);
		}
	}

	static {
		strings = new String[] { decrypt(""), decrypt(""), decrypt(""), decrypt("") };
	}

	// Strings are stored XOR-encoded with a five-value key
	private static String decrypt(String value) {
		char[] b = value.toCharArray();
		int i = 0;

		while (i < b.length) {
			b[i] = (char) (b[i] ^ (switch (i % 5) {
				case 0:
					yield 90;
				case 1:
					yield 45;
				case 2:
					yield 82;
				case 3:
					yield 86;
				default:
					yield 49;
			}));
			i++;
		}

		return new String(b).intern();
	}
}
