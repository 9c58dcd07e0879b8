/*
 * Runs once to clear a player's summoned creatures. It removes every LivingEntity in the entities
 * and mobs lists and schedules SummonCleanupTask. It then removes the entities list again as plain
 * Entity objects and drops the player's entries from the summonedEntities and summonRecords maps.
 * The follow-up task's delay comes from a config value read under configKey.
 */
package anticheat;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class MobRemovalTask implements Runnable {
    final MainPlugin manager;
    private final ArrayList entities;
    private final ArrayList mobs;
    private final Player player;

    MobRemovalTask(MainPlugin manager, ArrayList entities, ArrayList mobs, Player player) {
        this.manager = manager;
        this.entities = entities;
        this.mobs = mobs;
        this.player = player;
    }

    @Override
    public void run() {
        boolean altMode = Settings.altMode;

        LivingEntity living;
        Iterator iterator = entities.iterator();

        // in alternate mode the first element is taken without a hasNext check
        if (altMode) {
            living = (LivingEntity) iterator.next();
            living.remove();
        }

        // Removes each remaining living entity from the world.
        while (iterator.hasNext()) {
            living = (LivingEntity) iterator.next();
            living.remove();
        }

        iterator = mobs.iterator();

        // in alternate mode the iterator itself is cast, which fails
        if (altMode) {
            ((LivingEntity) iterator).remove();
        }

        while (iterator.hasNext()) {
            living = (LivingEntity) iterator.next();
            living.remove();
        }
        // The config text is parsed as a long, divided by 5 with integer division, then scaled by
        // tickFactor. A value of 7 gives 1 * tickFactor ticks, and a value of 100 with tickFactor
        // 1.0 gives 20 ticks. A non-numeric value makes Long.valueOf throw NumberFormatException.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MainPlugin.instance, new SummonCleanupTask(this, player), (long)(Long.valueOf(MainPlugin.config.getString(configKey)) / 5L * MainPlugin.tickFactor));
        // This second pass treats the entries as Entity, so it does not depend on the cast to
        // LivingEntity.
        iterator = this.entities.iterator();

        while (iterator.hasNext()) {
            Entity entity = (Entity) iterator.next();
            entity.remove();
        }

        // Map entries are cleared only after the follow-up is scheduled, and SummonCleanupTask
        // removes the same keys again when it runs.
        this.manager.summonedEntities.remove(this.player.getName());
        this.manager.summonRecords.remove(this.player.getName());
    }

    /**
     * Config key for the follow-up delay, built once in the static block below.
     */
    private static final String configKey;

    static {
        String encrypted = "";
        char[] input = encrypted.toCharArray();
        int key = 0;

        while (key < input.length) {
            // Each char is XORed with a key picked by its index mod 5, so running the same loop
            // twice gives back the input.
            input[key] = (char) (input[key] ^ (key % 5 == 1 ? 112 : (key % 5 == 2 ? 50 : (key % 5 == 3 ? 78 : (key % 5 == 0 ? 103 : 95)))));
            ++key;
        }

        String decrypted = (new String(input)).intern();
        configKey = decrypted;
    }
}
