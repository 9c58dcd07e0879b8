/*
 * Runnable that removes the player's name from MainPlugin.pendingNames, repeating the removal
 * while the name is still present, so duplicate entries are cleared too.
 */
package anticheat;

import org.bukkit.entity.Player;

class PendingNameRemovalTask
  implements Runnable
{
  public void run() {
    boolean checkNext = !Settings.flowSwitch;
    for (;;) {
      if (checkNext && !this.owner.pendingNames.contains(this.player.getName()))
        return;
      this.owner.pendingNames.remove(this.player.getName());
      checkNext = true;
    }
  }
  
  PendingNameRemovalTask(MainPlugin paramMainPlugin, Player paramPlayer) {
    this.owner = paramMainPlugin;
    this.player = paramPlayer;
  }
  
  final MainPlugin owner;
  private final Player player;
}
