/*
 * Runnable that removes the player's name from Settings.markedPlayers when it runs, clearing that
 * player's mark entry.
 */
package anticheat;

import org.bukkit.entity.Player;

class MarkCleanupTask
  implements Runnable
{
  public void run() { this.owner.markedPlayers.remove(this.player.getName()); }
  
  MarkCleanupTask(Settings paramSettings, Player paramPlayer) {
    this.owner = paramSettings;
    this.player = paramPlayer;
  }
  
  final Settings owner;
  private final Player player;
}
