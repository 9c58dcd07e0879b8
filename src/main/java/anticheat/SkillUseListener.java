/*
 * Adds the player's name to MainPlugin.casters whenever a Heroes skill is used. It then schedules
 * UntrackTask to remove the name after 40 * tickFactor / 20 ticks, the same window used for spell
 * casts.
 */
package anticheat;

import com.herocraftonline.heroes.api.events.SkillUseEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class SkillUseListener implements Listener {
    @EventHandler
    public void onSkillUse(SkillUseEvent event) {
        Player player = event.getPlayer();
        MainPlugin.casters.add(player.getName());
        (new UntrackTask(this, player)).runTaskLater(MainPlugin.instance, (long)(40.0D * MainPlugin.tickFactor / 20.0D));
    }
}
