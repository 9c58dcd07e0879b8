package anticheat;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

// This class runs our stats and TPS counter
class StatsTask implements Runnable {

    long lastSeconds;          // the second in which the last TPS sample was taken
    int tickCount;             // this is what we count TPS in
    long currentSeconds;       // the current unix time of the server in seconds
    Long cleanIntervalNanos;   // the interval we clean in, in nanos
    long lastCleanNanos;       // the last nanosecond we cleaned
    // Variable to hold our plugin
    final MainPlugin plugin;

    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // XORs every character with a repeating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Provide a StatsTask constructor and give it a plugin
    StatsTask(MainPlugin plugin) {
        this.plugin = plugin;

        // one second
        cleanIntervalNanos = 1000000000L;
        lastCleanNanos = 0L;
    }

    @Override
    public void run() {
        // Keep track of how many ticks we have seen
        currentSeconds = System.currentTimeMillis() / 1000L;
        if (lastSeconds == currentSeconds) {
            tickCount++;
        }
        if (lastSeconds != currentSeconds) {
            lastSeconds = currentSeconds;
            // On the first sample there is no average yet, so take the tick count as it is
            if (MainPlugin.tps != 0) {
                // This keeps a running average of the servers' TPS
                MainPlugin.tps = (MainPlugin.tps + tickCount) / 2;
            } else {
                MainPlugin.tps = tickCount;
            }

            MainPlugin.tps += 0.5D;
            // If TPS is over 20, we make it 20.
            if (MainPlugin.tps > 20.0D) MainPlugin.tps = 20.0D;
            // Reset tick count
            tickCount = 0;

            MainPlugin.tpsRatio = (MainPlugin.tps / 20);
        }

        // Create an ArrayList to hold those players we need to remove
        ArrayList<Player> remove = new ArrayList<>();
        // Iterate through the tracked players
        for (Player player : plugin.trackedPlayers) {
            // Check if they aren't online
            if (!player.isOnline()) {
                // Not online, add to list and skip them
                remove.add(player);
                continue;
            }

            PlayerData playerData = PlayerData.get(player);

            playerData.bufferValue -= MainPlugin.config.getDouble(STRINGS[0], 0.1, true);

            playerData.exempt = MainPlugin.settings.isExemptLocation(player.getLocation(), false);
            plugin.toggleTimer(1);
            plugin.toggleTimer(1);

            plugin.toggleTimer(2);
            plugin.toggleTimer(2);

            plugin.toggleTimer(4);
            try {
                plugin.checkPlayer(player);
            } catch (Exception e) {
                e.printStackTrace();
            }
            plugin.toggleTimer(4);

            playerData.sneaking = player.isSneaking();
            playerData.inWater = player.getLocation().add(0, 2, 0).getBlock().getType().isSolid();
            playerData.onGround = MainPlugin.settings.checkGround(player);

            // Each value ramps up towards 1.0 while its condition holds and decays towards 0.0 otherwise
            if (MainPlugin.settings.isRampLocation(MainPlugin.settings.toBlockLocation(player.getLocation()))
                    && !MainPlugin.settings.isSkipped(player)) {
                if (playerData.prevX != 1.0D) {
                    playerData.prevX += 0.005172413793103448;
                    if (MainPlugin.settings.isFastRampLocation(MainPlugin.settings.toBlockLocation(player.getLocation()))) {
                        playerData.prevX += 0.01206896551724138;
                    }
                    if (playerData.prevX > 1.0D) {
                        playerData.prevX = 1.0D;
                    }
                }
            } else if (playerData.prevX != 0) {
                playerData.prevX -= (1 / 30D);
                if (playerData.prevX < 0) {
                    playerData.prevX = 0;
                }
            }

            if (!MainPlugin.settings.isSkipped(player) && MainPlugin.settings.isRampLocation(player.getLocation())) {
                if (playerData.prevY != 1.0D) {
                    playerData.prevY += (1 / 116D);
                    if (MainPlugin.settings.isFastRampLocation(player.getLocation()))
                        playerData.prevY += (1 / 116D);
                    if (playerData.prevY > 1.0D) {
                        playerData.prevY = 1.0D;
                    }
                }
            } else if (playerData.prevY != 0) {
                playerData.prevY -= (1 / 30D);
                if (playerData.prevY < 0) {
                    playerData.prevY = 0;
                }
            }

            if (MainPlugin.settings.isRampActive(player)) {
                if (playerData.prevZ != 1.0D) {
                    playerData.prevZ += 0.05;
                    if (playerData.prevZ > 1.0D) {
                        playerData.prevZ = 1.0D;
                    }
                }
            } else if (playerData.prevZ != 0) {
                playerData.prevZ -= (1 / 80D);
                if (playerData.prevZ < 0) {
                    playerData.prevZ = 0.0D;
                }
            }
        }

        plugin.toggleTimer(6);

        for (Player player : remove) {
            plugin.trackedPlayers.remove(player);
        }

        plugin.tickQueue.clear();

        // get time in nanos ...
        long nowNanos = System.nanoTime();
        if (nowNanos > lastCleanNanos + cleanIntervalNanos) {
            try {
                Iterator<String> nameItr = plugin.scoresByName.keySet().iterator();
                while (nameItr.hasNext()) {
                    String key = nameItr.next();

                    double score = plugin.scoresByName.get(key);
                    double decay = MainPlugin.config.getDouble(STRINGS[4], 0.05, true);
                    double threshold = MainPlugin.config.getDouble(STRINGS[2], true);

                    // once the threshold is reached, notify the player if online and drop the entry
                    if (score >= threshold) {
                        try {
                            Player player = Bukkit.getPlayer(key);
                            if (player != null) {
                                MainPlugin.settings.flag(player, STRINGS[1], STRINGS[3], "", STRINGS[6]);
                                plugin.scoresByName.remove(key);
                            }
                        } catch (NullPointerException ex) {
                            plugin.scoresByName.remove(key);
                            continue;
                        }
                    }

                    double newScore = score - decay;

                    if (newScore < 0) {
                        plugin.scoresByName.remove(key);
                    } else if (plugin.scoresByName.containsKey(key)) {
                        plugin.scoresByName.put(key, newScore);
                    }
                }
            } catch (Exception ignored) {
                // the remaining entries are handled on a later run
            }

            try {
                Iterator<Player> playerItr = plugin.scoresByPlayer.keySet().iterator();
                while (playerItr.hasNext()) {
                    Player player = playerItr.next();

                    double score = plugin.scoresByPlayer.get(player);
                    double decay = MainPlugin.config.getDouble(STRINGS[5], 0.5, true);
                    score -= decay;
                    plugin.scoresByPlayer.put(player, score);

                    // remove the entry once it has fully decayed
                    if (score < 0) {
                        plugin.scoresByPlayer.remove(player);
                    }
                }
            } catch (Exception ignored) {
                // the remaining entries are handled on a later run
            }

            lastCleanNanos = nowNanos;
        }

        plugin.toggleTimer(6);
    }
}
