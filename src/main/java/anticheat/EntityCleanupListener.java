/*
 * Forwards entity deaths, chunk unloads and player quits to the MainPlugin tracker, so its
 * per-entity and per-player records are dropped when those objects leave the world.
 */
package anticheat;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

class EntityCleanupListener implements Listener {
    final MainPlugin tracker;

    EntityCleanupListener(MainPlugin tracker) {
        this.tracker = tracker;
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Deaths pass true as the second argument, while chunk unloads pass false.
        this.tracker.removeEntity(event.getEntity(), true);
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        boolean altMode = Settings.altMode;
        Entity[] entities = event.getChunk().getEntities();
        int index = 0;

        // in alternate mode the first entity is handled before the bounds check
        if (altMode) {
            Entity entity = entities[index];
            this.tracker.removeEntity(entity, false);
            ++index;
        }

        // Visits every remaining entity in the unloaded chunk, starting after the one already
        // handled in alternate mode.
        for (; index < entities.length; ++index) {
            Entity entity = entities[index];
            this.tracker.removeEntity(entity, false);
        }

    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // A quitting player is dropped as a whole through removePlayer rather than entity by
        // entity.
        this.tracker.removePlayer(event.getPlayer());
    }
}
