/*
 * Runs once per spawned entity to settle a per-player count and then remove that entity. If the
 * entity is still in trackedEntities, the player's count in playerCounts goes up by one, and a
 * flag is raised once the count reaches a configured threshold. Otherwise the count goes down by
 * one, and the entry is dropped if it falls below zero. In both cases the entity is removed from
 * the world and from entityMap at the end.
 */
package anticheat;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class EntityDespawnTask implements Runnable {
    final MainPlugin plugin;
    private final LivingEntity entity;
    private final Player player;
    private static final String[] lookupStrings;

    EntityDespawnTask(MainPlugin plugin, LivingEntity entity, Player player) {
        this.plugin = plugin;
        this.entity = entity;
        this.player = player;
    }

    @Override
    public void run() {
        boolean bl = Settings.debug;
        try {
            boolean bl2 = this.plugin.trackedEntities.contains(this.entity);
            if (!bl && bl2) {
                // Collection.remove takes out at most one occurrence per call, so the loop repeats
                // until no copy of the entity remains.
                while (this.plugin.trackedEntities.contains(this.entity)) {
                    this.plugin.trackedEntities.remove(this.entity);
                }
                // A player with no entry starts at 0.0, so the first tracked hit brings the count
                // to 1.0.
                if (!this.plugin.playerCounts.containsKey(this.player.getName())) {
                    this.plugin.playerCounts.put(this.player.getName(), 0.0);
                }
                double d = this.plugin.playerCounts.get(this.player.getName()) + 1.0;
                this.plugin.playerCounts.put(this.player.getName(), d);
                // The threshold defaults to 1.0, so without a configured value the first hit
                // flags: 0.0 becomes 1.0, and 1.0 >= 1.0.
                double d2 = 1.0;
                if (MainPlugin.config.getBoolean(lookupStrings[4])) {
                    d2 = MainPlugin.config.getDouble(lookupStrings[4]);
                }
                if (d >= d2) {
                    MainPlugin.settings.flag(this.player, lookupStrings[1], lookupStrings[3], lookupStrings[2], lookupStrings[0]);
                }
            } else {
                if (!bl) {
                    bl2 = this.plugin.playerCounts.containsKey(this.player.getName());
                }
                if (!bl2) {
                    this.plugin.playerCounts.put(this.player.getName(), 0.0);
                }
                double d = this.plugin.playerCounts.get(this.player.getName()) - 1.0;
                this.plugin.playerCounts.put(this.player.getName(), d);
                if (bl) return;
                // Removing a negative entry means a later miss restarts the player at 0.0 and then
                // goes to -1.0, instead of piling up further below zero.
                if (d < 0.0) {
                    this.plugin.playerCounts.remove(this.player.getName());
                }
            }
        }
        catch (Exception exception) {
            // The exception is only printed, so the entity is still removed below even if the
            // counting fails.
            exception.printStackTrace();
        }
        this.entity.remove();
        this.plugin.entityMap.remove(this.entity);
    }

    static {
        String[] strings = new String[5];
        for (int n = 0; n < strings.length; n++) {
            // each constant is XOR-decoded with a five-character key
            char[] cArray = "".toCharArray();
            int n2 = 0;
            while (n2 < cArray.length) {
                cArray[n2] = (char)(cArray[n2] ^ "XgD7v".charAt(n2 % 5));
                n2++;
            }
            strings[n] = new String(cArray).intern();
        }
        lookupStrings = strings;
    }
}
