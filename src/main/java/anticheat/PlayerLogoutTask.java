/*
 * Adjusts a player's violation level, kept by name in the static MainPlugin.violationLevels, and
 * acts once a configured limit is passed. In the normal flow an offline player is skipped. An
 * online player listed in flaggedPlayers gains 2.0. If the level read before that increase exceeds
 * the limit, the level is reset, an optional quit event and staff message go out, and configured
 * console commands run. The flag is then cleared. An online player who is not flagged loses 2.0.
 * With Settings.flowSwitch set, an online player gains 2.0 and then loses 2.0, and an offline one
 * loses 2.0.
 */
package anticheat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;

class PlayerLogoutTask
implements Runnable {
    final MainPlugin plugin;
    private final Player player;
    private static final String[] strings;

    static {
        // each entry is XOR-encoded with a key that repeats every five characters
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; ++index) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0: {
                        key = 8;
                        break;
                    }
                    case 1: {
                        key = 9;
                        break;
                    }
                    case 2: {
                        key = 47;
                        break;
                    }
                    case 3: {
                        key = 69;
                        break;
                    }
                    default: {
                        key = 93;
                        break;
                    }
                }
                chars[position] = (char)(chars[position] ^ key);
                ++position;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    PlayerLogoutTask(MainPlugin mainPlugin, Player player) {
        this.plugin = mainPlugin;
        this.player = player;
    }

    @Override
    public void run() {
        // Settings.flowSwitch is read once, so every branch in this run sees the same value.
        boolean altFlow = Settings.flowSwitch;
        // flagged starts as the online status. In the normal flow, an offline player ends the run,
        // and otherwise flagged becomes membership in flaggedPlayers.
        boolean flagged = this.player.isOnline();
        if (!altFlow) {
            if (!flagged) {
                return;
            }
            flagged = this.plugin.flaggedPlayers.containsKey(this.player.getName());
        }
        if (flagged) {
            // Seeding 0.0 lets the get below find an entry in the normal flow.
            if (!altFlow && !MainPlugin.violationLevels.containsKey(this.player.getName())) {
                MainPlugin.violationLevels.put(this.player.getName(), 0.0);
            }
            // level is the value before the increase, so the limit test compares the old value.
            // With a limit of 10, a level of 10 becomes 12 without triggering, and the next
            // flagged run, reading 12, triggers.
            double level = MainPlugin.violationLevels.get(this.player.getName());
            MainPlugin.violationLevels.remove(this.player.getName());
            MainPlugin.violationLevels.put(this.player.getName(), level + 2.0);
            if (!altFlow) {
                if (level > MainPlugin.config.getDouble(strings[2], true)) {
                    MainPlugin.violationLevels.remove(this.player.getName());
                    // The level drops to half the limit, for example 5.0 for a limit of 10, not to
                    // zero.
                    MainPlugin.violationLevels.put(this.player.getName(), MainPlugin.config.getDouble(strings[2], true) / 2.0);
                    String commandText = MainPlugin.config.getString(strings[4]).replace(strings[5], this.player.getName());
                    String[] commands = commandText.split("");
                    if (MainPlugin.config.getBoolean(strings[8])) {
                        // callEvent only dispatches the event to listeners; it does not disconnect
                        // the player.
                        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(this.player, strings[3]));
                    }
                    if (MainPlugin.config.getBoolean(strings[7])) {
                        for (Player player : plugin.players) {
                            // Only players holding the configured permission receive the message.
                            if (!player.hasPermission(strings[0])) continue;
                            player.sendMessage(this.player.getName() + strings[9]);
                        }
                    }
                    for (String command : commands) {
                        // The match ignores case. Matching commands get an extra suffix, and all
                        // commands run as the console sender.
                        if (command.toLowerCase().contains(strings[6])) {
                            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command + strings[1]);
                        } else {
                            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command);
                        }
                    }
                }
                // The flag is cleared on every flagged normal-flow run, whether or not the limit
                // was passed, so the next run lowers the level unless the player is flagged again.
                plugin.flaggedPlayers.remove(this.player.getName());
                return;
            }
        }
        // getOrDefault treats an absent player as 0.0, so the level can go negative, for example
        // an absent name becomes -2.0.
        double level = MainPlugin.violationLevels.getOrDefault(this.player.getName(), 0.0);
        MainPlugin.violationLevels.put(this.player.getName(), level - 2.0);
    }
}
