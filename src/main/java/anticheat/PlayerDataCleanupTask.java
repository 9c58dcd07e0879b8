/*
 * Runnable that removes the player's name from the three Settings maps trackedStates,
 * trackedRecords and trackedNames in one pass.
 */
package anticheat;

import org.bukkit.entity.Player;

class PlayerDataCleanupTask
  implements Runnable
{
  public void run()
  {
    this.owner.trackedStates.remove(this.player.getName());
    this.owner.trackedRecords.remove(this.player.getName());
    this.owner.trackedNames.remove(this.player.getName());
  }
  
  PlayerDataCleanupTask(Settings paramSettings, Player paramPlayer) {
    this.owner = paramSettings;
    this.player = paramPlayer;
  }
  
  final Settings owner;
  private final Player player;
}
