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

		int distance = MainPlugin.config.getBoolean(strings[1]) ? 1 : 0;

		if (!flag) {
			if (distance == 0)
				return;

			distance = 2;
		}

		if (MainPlugin.config.hasKey(strings[0]))
			distance = !flag ? MainPlugin.config.getInt(strings[0]) : 1;
		else if (flag)
			distance = 0;

		for (Player player : owner.players) {
			PlayerData data = PlayerData.get(player);
			ArrayList<ChunkSnapshot> seen = new ArrayList<>();
			World world = player.getWorld();
			int maxChunks = 0;

			for (ChunkSnapshot chunk : data.chunkCache.values()) {
				if (chunk == null)
					continue;

				if (!flag) {
					if (distance > 0 && maxChunks > distance)
						continue;

					seen.add(chunk);

					if (data.chunkSnapshots.contains(chunk))
						continue;

					data.chunkSnapshots.add(chunk);
				}

				maxChunks++;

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

							WrappedBlockData data1 = null;

							// Listed materials are sent to the client as stone
							if (flag) {
								data1 = WrappedBlockData.createData(blockToCheck);
								data1.setTypeAndData(blockToCheck, 0);
							} else if (containsMaterial) {
								data1 = WrappedBlockData.createData(Material.STONE);
								data1.setType(Material.STONE);
							}

							if (data1 != null)
								results.add(new MultiBlockChangeInfo(new Location(world, x, y, z), data1));
						}
					}
				}

				WrapperPlayServerMultiBlockChange change = new WrapperPlayServerMultiBlockChange();
				change.setChunk(new ChunkCoordIntPair(chunk.getX(), chunk.getZ()));
				change.setRecords2(player.getLocation(), results);
				change.sendPacket(player);
			}

			ArrayList<ChunkSnapshot> toRemove = new ArrayList<>();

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
