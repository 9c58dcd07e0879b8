package anticheat;

import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.entity.Entity;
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
        HashMap map = owner.manager.summonedEntities;
        String name = player.getName();

        if (!altMode) {
            if (map.containsKey(name)) {
                Iterator iterator = owner.manager.summonedEntities.get(player.getName()).iterator();

                while (iterator.hasNext()) {
                    Entity ent = (Entity) iterator.next();
                    ent.remove();
                }
            }

            owner.manager.summonedEntities.remove(player.getName());
            map = owner.manager.summonRecords;
            name = player.getName();
        }

        map.remove(name);
    }
}
