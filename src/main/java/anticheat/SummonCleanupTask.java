/*
 * Follow-up scheduled by MobRemovalTask. It removes any creatures still listed for the player in
 * summonedEntities, then deletes the player's entries from summonedEntities and summonRecords.
 */
package anticheat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class SummonCleanupTask implements Runnable {
    final MobRemovalTask owner;
    private final Player player;

    SummonCleanupTask(MobRemovalTask mobRemovalTask, Player player) {
        owner = mobRemovalTask;
        this.player = player;
    }

    @Override
    public void run() {
        boolean altMode = Settings.altMode;
        HashMap<String, ArrayList<LivingEntity>> map = owner.manager.summonedEntities;
        String name = player.getName();

        // In alternate mode the entity loop is skipped, and the final line removes only the
        // summonedEntities entry, because map and name keep their first values.
        if (!altMode) {
            if (map.containsKey(name)) {
                Iterator<LivingEntity> iterator = owner.manager.summonedEntities.get(player.getName()).iterator();

                while (iterator.hasNext()) {
                    Entity ent = iterator.next();
                    ent.remove();
                }
            }

            owner.manager.summonedEntities.remove(player.getName());
            // Switching map and name here makes the shared remove at the end clear summonRecords
            // in normal mode.
            map = owner.manager.summonRecords;
            name = player.getName();
        }

        map.remove(name);
    }
}
