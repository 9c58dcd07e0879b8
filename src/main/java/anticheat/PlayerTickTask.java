/*
 * Runs a periodic pass over every player in the plugin's player collection, decaying or resetting
 * the counters kept in each player's PlayerData and in several name-keyed maps owned by the
 * plugin, and reporting through settings.flag when a counter passes a configured limit. For each
 * player it drains the buffer, counts down the cooldown, checks and clears the per-run count,
 * scores speed every third run, counts down the delay, lowers a stored fall location, clears the
 * tick cache, calls updatePlayer, and finally scores the recorded action count against a strike
 * total held by this task. It never raises count, hitCount or the action counts itself; it only
 * reads and resets them. Configuration keys and message parts are read from the static string
 * table.
 */
package anticheat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

class PlayerTickTask implements Runnable
{
    /**
     * Effect names that, when any matches an active effect of a flagged player by case-insensitive
     * name, pick the severity in entry 21.
     */
    private final ArrayList<String> potionNames;
    final MainPlugin plugin;
    /**
     * Strike totals per player name: seeded at 0 on first action check, raised on each over-limit
     * run, lowered by one toward 0 otherwise, and never removed here.
     */
    HashMap<String, Integer> strikes;
    /**
     * Twenty-two entries, each written once by the static initializer, used by index as
     * configuration keys, message parts and severity values.
     */
    private static final String[] strings;
    
    PlayerTickTask(final MainPlugin plugin, final ArrayList<String> potionNames) {
        super();
        this.plugin = plugin;
        this.potionNames = potionNames;
        this.strikes = new HashMap<String, Integer>();
    }
    
    @Override
    public void run() {
        final Iterator<Player> iterator = this.plugin.players.iterator();
        while (iterator.hasNext()) {
            final Player player = iterator.next();
            final PlayerData data = PlayerData.get(player);
            // Drain runs only when the key in entry 17 is configured; the subtraction can
            // overshoot below zero, e.g. buffer 0.3 minus step 0.5 gives -0.2, which the else
            // branch snaps to 0.0 on the next run.
            if (MainPlugin.config.hasKey(PlayerTickTask.strings[17])) {
                if (data.bufferValue > 0.0) {
                    data.bufferValue -= MainPlugin.config.getDouble(PlayerTickTask.strings[17]);
                }
                else {
                    data.bufferValue = 0.0;
                }
            }
            if (this.plugin.cooldowns.containsKey(player.getName())) {
                // Cooldowns fall by the configured step each run and are removed only when
                // strictly negative, so 1.0 with step 0.5 passes through 0.5 and 0.0 and is
                // dropped at -0.5.
                final double remaining = this.plugin.cooldowns.get(player.getName()) - MainPlugin.config.getDouble(PlayerTickTask.strings[2]);
                this.plugin.cooldowns.put(player.getName(), remaining);
                if (remaining < 0.0) {
                    this.plugin.cooldowns.remove(player.getName());
                }
            }
            // With no configured limit the default 10.0 applies, and only a count strictly above
            // it is reported.
            if (data.count > MainPlugin.config.getDouble(PlayerTickTask.strings[16], 10.0)) {
                // Severity starts at entry 3, becomes entry 9 while burning, and becomes entry 21
                // if any listed effect is active; the effect check comes later, so it wins over
                // fire.
                String severity = PlayerTickTask.strings[3];
                if (player.getFireTicks() > 0) {
                    severity = PlayerTickTask.strings[9];
                }
                final Iterator<PotionEffect> effectIterator = player.getActivePotionEffects().iterator();
                while (effectIterator.hasNext()) {
                    final PotionEffect potionEffect = effectIterator.next();
                    final Iterator<String> nameIterator = this.potionNames.iterator();
                    while (nameIterator.hasNext()) {
                        final String potionName = nameIterator.next();
                        if (potionEffect.getType().getName().equalsIgnoreCase(potionName)) {
                            severity = PlayerTickTask.strings[21];
                        }
                    }
                }
                MainPlugin.settings.flag(player, PlayerTickTask.strings[18], PlayerTickTask.strings[11], new StringBuilder(PlayerTickTask.strings[4]).append(data.count).append(PlayerTickTask.strings[13]).toString(), severity);
            }
            // Cleared every run whether or not it was reported, so the limit applies to what
            // accumulates between two runs.
            data.count = 0;
            // Both lastTime and timeout are compared against System.nanoTime, so they must be in
            // nanoseconds for the flagged state to expire after the intended time.
            if (data.lastTime + MainPlugin.settings.timeout < System.nanoTime()) {
                data.flagged = false;
            }
            if (MainPlugin.config.getBoolean(PlayerTickTask.strings[8])) {
                // The counter only advances while the option in entry 8 is on, and scoring happens
                // when it passes 2, so every third enabled run.
                ++data.tickCounter;
                // evaluated on every third tick only
                if (data.tickCounter > 2) {
                    data.tickCounter = 0;
                    // hitCount has built up over the three runs since the last scoring; no hits
                    // while any potion effect is active raises speed by 1, so from 0 with the
                    // default limit 4.0 the fifth such scoring in a row (speed 5) reports.
                    if (data.hitCount < 1 && player.getActivePotionEffects().size() > 0) {
                        data.speed += 1.0;
                        if (data.speed > MainPlugin.config.getDouble(PlayerTickTask.strings[12], 4.0, true)) {
                            MainPlugin.settings.flag(player, PlayerTickTask.strings[20], PlayerTickTask.strings[10], new StringBuilder(PlayerTickTask.strings[4]).append(data.hitCount).append(PlayerTickTask.strings[13]).toString(), PlayerTickTask.strings[10]);
                        }
                    }
                    else if (data.speed > 0.0) {
                        // Decay uses the configured step, default 0.25, and stops once speed is
                        // not positive, so 0.1 drops to -0.15 and stays there until raised.
                        data.speed -= MainPlugin.config.getDouble(PlayerTickTask.strings[1], 0.25, true);
                    }
                    // Reset only on scoring runs, so hits from all three runs count toward the
                    // next decision.
                    data.hitCount = 0;
                }
            }
            if (this.plugin.delays.containsKey(player.getName())) {
                // Delays fall by a fixed 0.2 per run and are removed at zero or below, so 0.5 goes
                // to 0.3, then about 0.1, then below zero and is dropped.
                final double remaining = this.plugin.delays.get(player.getName()) - 0.2;
                this.plugin.delays.put(player.getName(), remaining);
                if (remaining <= 0.0) {
                    this.plugin.delays.remove(player.getName());
                }
            }
            if (MainPlugin.settings.fallLocations.containsKey(player)) {
                final Location fallLocation = MainPlugin.settings.fallLocations.get(player);
                final Block block = player.getLocation().getBlock();
                // Entering liquid discards the stored fall location; otherwise it sinks by 1.5
                // times fallStep each run and is put back under the same player key.
                if (block.isLiquid()) {
                    MainPlugin.settings.fallLocations.remove(player);
                }
                else {
                    fallLocation.setY(fallLocation.getY() - 1.5 * MainPlugin.fallStep);
                    MainPlugin.settings.fallLocations.put(player, fallLocation);
                }
            }
            // The player's cached tick entry is cleared before updatePlayer runs for this pass.
            this.plugin.tickCache.remove(player.getName());
            this.plugin.updatePlayer(player);
            // When the option in entry 19 is off or no action count was recorded, the rest is
            // skipped, so clicks and strikes keep their old values.
            if (!MainPlugin.config.getBoolean(PlayerTickTask.strings[19]) || !this.plugin.actionCounts.containsKey(player.getName())) {
                continue;
            }
            final int actions = this.plugin.actionCounts.get(player.getName());
            if (!this.strikes.containsKey(player.getName())) {
                this.strikes.put(player.getName(), 0);
            }
            // With a strike limit of 2, the third over-limit run in a row reports, and each
            // further over-limit run reports again until a quiet run lowers the total.
            if (actions > MainPlugin.config.getDouble(PlayerTickTask.strings[15], true)) {
                final int strikeCount = this.strikes.get(player.getName()) + 1;
                this.strikes.put(player.getName(), strikeCount);
                if (strikeCount > MainPlugin.config.getDouble(PlayerTickTask.strings[0], true)) {
                    MainPlugin.settings.flag(player, PlayerTickTask.strings[7], PlayerTickTask.strings[5], new StringBuilder(PlayerTickTask.strings[6]).append(actions).append(PlayerTickTask.strings[14]).toString(), PlayerTickTask.strings[5]);
                }
            }
            else {
                // Quiet runs take one strike off, never going below zero.
                int strikeCount = this.strikes.get(player.getName());
                if (strikeCount > 0) {
                    --strikeCount;
                }
                this.strikes.put(player.getName(), strikeCount);
            }
            // The last action count is kept in clicks, and the map entry is removed so the next
            // run starts from a fresh count.
            data.clicks = actions;
            this.plugin.actionCounts.remove(player.getName());
        }
    }
    
    static {
        // decodes the XOR-encoded string table
        final String[] decoded = new String[22];
        // Each pass of the loop below XORs the current encoded text with a repeating five-value
        // key picked by character position mod 5, stores the result at index, then sets index and
        // state for the next entry.
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // Starting at -1 sends the first pass to the default branch, which fills entry 0; states 0
        // through 19 fill entries 1 through 20, and state 20 fills entry 21 and leaves the loop,
        // so all 22 entries are written exactly once.
        int state = -1;
        decode:
        while (true) {
            final int current = state;
            final char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 92;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 107;
                        break;
                    default:
                        key = 20;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal entries share one string instance.
            final String value = new String(chars).intern();
            switch (current) {
                default: {
                    target[index] = value;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
                }
                case 0: {
                    target[index] = value;
                    target = decoded;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                }
                case 1: {
                    target[index] = value;
                    target = decoded;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                }
                case 2: {
                    target[index] = value;
                    target = decoded;
                    index = 4;
                    encoded = "";
                    state = 3;
                    continue;
                }
                case 3: {
                    target[index] = value;
                    target = decoded;
                    index = 5;
                    encoded = "";
                    state = 4;
                    continue;
                }
                case 4: {
                    target[index] = value;
                    target = decoded;
                    index = 6;
                    encoded = "";
                    state = 5;
                    continue;
                }
                case 5: {
                    target[index] = value;
                    target = decoded;
                    index = 7;
                    encoded = "";
                    state = 6;
                    continue;
                }
                case 6: {
                    target[index] = value;
                    target = decoded;
                    index = 8;
                    encoded = "";
                    state = 7;
                    continue;
                }
                case 7: {
                    target[index] = value;
                    target = decoded;
                    index = 9;
                    encoded = "";
                    state = 8;
                    continue;
                }
                case 8: {
                    target[index] = value;
                    target = decoded;
                    index = 10;
                    encoded = "";
                    state = 9;
                    continue;
                }
                case 9: {
                    target[index] = value;
                    target = decoded;
                    index = 11;
                    encoded = "";
                    state = 10;
                    continue;
                }
                case 10: {
                    target[index] = value;
                    target = decoded;
                    index = 12;
                    encoded = "";
                    state = 11;
                    continue;
                }
                case 11: {
                    target[index] = value;
                    target = decoded;
                    index = 13;
                    encoded = "";
                    state = 12;
                    continue;
                }
                case 12: {
                    target[index] = value;
                    target = decoded;
                    index = 14;
                    encoded = "";
                    state = 13;
                    continue;
                }
                case 13: {
                    target[index] = value;
                    target = decoded;
                    index = 15;
                    encoded = "";
                    state = 14;
                    continue;
                }
                case 14: {
                    target[index] = value;
                    target = decoded;
                    index = 16;
                    encoded = "";
                    state = 15;
                    continue;
                }
                case 15: {
                    target[index] = value;
                    target = decoded;
                    index = 17;
                    encoded = "";
                    state = 16;
                    continue;
                }
                case 16: {
                    target[index] = value;
                    target = decoded;
                    index = 18;
                    encoded = "";
                    state = 17;
                    continue;
                }
                case 17: {
                    target[index] = value;
                    target = decoded;
                    index = 19;
                    encoded = "";
                    state = 18;
                    continue;
                }
                case 18: {
                    target[index] = value;
                    target = decoded;
                    index = 20;
                    encoded = "";
                    state = 19;
                    continue;
                }
                case 19: {
                    target[index] = value;
                    target = decoded;
                    index = 21;
                    encoded = "";
                    state = 20;
                    continue;
                }
                case 20: {
                    target[index] = value;
                    break decode;
                }
            }
        }
        // The field is assigned only after every entry is filled, so run never reads a partly
        // built table.
        strings = decoded;
    }
}
