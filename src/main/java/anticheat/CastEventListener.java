/*
 * Marks a player as a caster whenever a spell cast event fires. It adds the player's name to the
 * shared MainPlugin.casters collection and schedules CastUntrackTask to take the name out again.
 */
package anticheat;

import com.elmakers.mine.bukkit.api.event.CastEvent;
import com.elmakers.mine.bukkit.api.magic.Mage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class CastEventListener implements Listener {
    @EventHandler
    public void onCast(CastEvent event) {
        Mage mage = event.getMage();
        Player player = mage.getPlayer();
        // The removal task scheduled next runs 40 * tickFactor / 20 ticks later (40 ticks when
        // tickFactor is 20), and every cast schedules its own removal.
        MainPlugin.casters.add(player.getName());
        (new CastUntrackTask(this, player)).runTaskLater(MainPlugin.instance, (long)(40.0D * MainPlugin.tickFactor / 20.0D));
    }
}
