/*
 * Raises the sending player's PlayerData.hitCount by one for each received packet of the types it
 * was registered with, but only while a config switch is true.
 */
package anticheat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class FlagPacketListener extends PacketAdapter {
	double startTime = System.nanoTime();

	final MainPlugin owner;

	/**
	 * The config key sits at index 1 and the message printed on failure at index 0.
	 */
	private static final String[] lookupStrings;

	static {
		// Obfuscated strings; each char is XORed with a key that repeats every five characters.
		String[] encoded = { "", "" };
		char[] key = { 10, 74, 32, 119, 25 };
		lookupStrings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
				pos++;
			}
			lookupStrings[index] = new String(chars).intern();
		}
	}

	FlagPacketListener(MainPlugin val, Plugin p, ListenerPriority priority, PacketType... types) {
		super(p, priority, types);

		owner = val;
	}

	@Override
	public void onPacketReceiving(PacketEvent event) {
		// Without braces, this if covers the whole try and catch, so nothing runs when the switch
		// is off; a missing key counts as true.
		if (MainPlugin.config.getBoolean(lookupStrings[1], true))
			try {
				PlayerData.get(event.getPlayer()).hitCount++;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(lookupStrings[0]);
			}
	}
}
