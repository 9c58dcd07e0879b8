/*
 * Runnable that removes the Player object itself, not the name, from MainPlugin.trackedPlayers
 * when it runs.
 */
package anticheat;

import org.bukkit.entity.Player;

class PlayerRemovalTask2
  implements Runnable
{
  public void run() { this.owner.trackedPlayers.remove(this.player); }
  
  PlayerRemovalTask2(MainPlugin paramMainPlugin, Player paramPlayer) {
    this.owner = paramMainPlugin;
    this.player = paramPlayer;
  }
  
  final MainPlugin owner;
  private final Player player;
}
