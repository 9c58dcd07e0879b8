/*
 * Scheduled task built by WeaponListener.onWeaponShoot; when it runs it drops the player's name
 * from MainPlugin.exemptPlayers, ending that exemption.
 */
package anticheat;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class UntrackPlayerTask
  extends BukkitRunnable
{
  UntrackPlayerTask(WeaponListener owner, Player player) {
    this.owner = owner;
    this.player = player;
  }
  
  public void run() { MainPlugin.exemptPlayers.remove(this.player.getName()); }
  
  final WeaponListener owner;
  private final Player player;
}
