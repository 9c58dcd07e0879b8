/*
 * Runnable that removes the player's name from Settings.flaggedPlayers when it runs, clearing that
 * player's flag entry.
 */
package anticheat;

import org.bukkit.entity.Player;

class FlagCleanupTask
  implements Runnable
{
  public void run() { this.owner.flaggedPlayers.remove(this.player.getName()); }
  
  FlagCleanupTask(Settings paramSettings, Player paramPlayer) {
    this.owner = paramSettings;
    this.player = paramPlayer;
  }
  
  final Settings owner;
  private final Player player;
}
