/*
 * Scheduled task that drops the player's name from MainPlugin.casters when it runs. It keeps a
 * SkillUseListener reference as its owner.
 */
package anticheat;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class UntrackTask
  extends BukkitRunnable
{
  UntrackTask(SkillUseListener owner, Player player) {
    this.owner = owner;
    this.player = player;
  }
  
  public void run() { MainPlugin.casters.remove(this.player.getName()); }
  
  final SkillUseListener owner;
  private final Player player;
}
