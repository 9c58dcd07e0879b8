/*
 * Each run walks MainPlugin's player list and decays per-name values held in five Settings maps.
 * scores and weights drop by configured amounts, counters and ticks by 1.0, and buffers by 0.25.
 * An entry whose new value is below zero is removed, and otherwise the reduced value is stored.
 * Settings.refresh is called after each player. When Settings.flowSwitch is set, no map is changed
 * and only refresh runs for each player.
 */
package anticheat;

import java.util.Iterator;

import org.bukkit.entity.Player;

class ScoreDecayTask
implements Runnable {
    final Settings plugin;
    long tick;
    private static final String[] strings;

    static {
        // each entry is XOR-encoded with a key that repeats every five characters
        String[] encoded = new String[]{"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; ++index) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0: {
                        key = 40;
                        break;
                    }
                    case 1: {
                        key = 75;
                        break;
                    }
                    case 2: {
                        key = 35;
                        break;
                    }
                    case 3: {
                        key = 67;
                        break;
                    }
                    default: {
                        key = 45;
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

    ScoreDecayTask(Settings settings) {
        this.plugin = settings;
        this.tick = 0;
    }

    @Override
    public void run() {
        boolean altFlow = Settings.flowSwitch;
        Iterator<Player> iterator = this.plugin.mainPlugin.players.iterator();
        // with the alternate flow the first player is taken without checking hasNext
        boolean skipCheck = altFlow;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            Player player = iterator.next();
            String name = player.getName();
            boolean found = this.plugin.scores.containsKey(name);
            if (altFlow) {
                // the alternate flow only reads the tick entry and decays nothing
                if (found) {
                    this.plugin.ticks.get(player.getName()).doubleValue();
                }
                this.plugin.refresh();
                continue;
            }
            if (found) {
                // The configured value is divided by ten, so a setting of 5.0 removes 0.5 per run.
                // If reading the config throws, the decay stays 1.0.
                double score = this.plugin.scores.get(name);
                double decay = 1.0;
                try {
                    decay = this.plugin.config.getDouble(strings[1], true) / 10.0;
                }
                catch (Exception exception) {
                    // keeps the default decay
                }
                double remaining = score - decay;
                // Removal happens only below zero. A score of 0.5 with decay 0.5 is kept at 0.0
                // and removed on the next run.
                if (remaining < 0.0) {
                    this.plugin.scores.remove(name);
                } else {
                    this.plugin.scores.put(name, remaining);
                }
            }
            if (this.plugin.counters.containsKey(player.getName())) {
                // The value is written back first and then removed if negative, which gives the
                // same end state as the scores branch.
                double remaining = this.plugin.counters.get(player.getName()) - 1.0;
                this.plugin.counters.put(player.getName(), remaining);
                if (remaining < 0.0) {
                    this.plugin.counters.remove(player.getName());
                }
            }
            if (this.plugin.weights.containsKey(name)) {
                double weight = this.plugin.weights.get(name);
                // This decay is used unscaled, and 0.25 is kept if the read throws. A weight of
                // 1.0 then passes 0.75, 0.5, 0.25 and 0.0, and is removed on the fifth run.
                double decay = 0.25;
                try {
                    decay = this.plugin.config.getDouble(strings[0], true);
                }
                catch (Exception exception) {
                    // keeps the default decay
                }
                double remaining = weight - decay;
                if (remaining < 0.0) {
                    this.plugin.weights.remove(name);
                } else {
                    this.plugin.weights.put(name, remaining);
                }
            }
            if (this.plugin.buffers.containsKey(player.getName())) {
                // Buffers lose a fixed 0.25 per run, with no config lookup.
                double remaining = this.plugin.buffers.get(player.getName()) - 0.25;
                this.plugin.buffers.put(player.getName(), remaining);
                if (remaining < 0.0) {
                    this.plugin.buffers.remove(player.getName());
                }
            }
            if (this.plugin.ticks.containsKey(player.getName())) {
                // Ticks drop by 1.0, so an entry of 2.0 survives three runs (1.0, 0.0) and is
                // removed on the third.
                double remaining = this.plugin.ticks.get(player.getName()) - 1.0;
                this.plugin.ticks.put(player.getName(), remaining);
                if (remaining < 0.0) {
                    this.plugin.ticks.remove(player.getName());
                }
            }
            // refresh runs once per player, after all of that player's maps are updated.
            this.plugin.refresh();
        }
    }
}
