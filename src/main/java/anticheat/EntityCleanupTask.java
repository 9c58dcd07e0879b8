/*
 * Runnable that, for one player, calls remove() on the value MainPlugin.playerEntities holds under
 * the player's name, then deletes that map entry.
 */
package anticheat;

import org.bukkit.entity.Player;

class EntityCleanupTask
  implements Runnable
{
  public void run() {
    boolean flowSwitch = Settings.flowSwitch;
    boolean checkNext = !flowSwitch;
    for (;;) {
      // With Settings.flowSwitch false the loop runs at most twice: the first pass finds and
      // removes the entry, and the second sees it gone and returns.
      if (checkNext) {
        if (this.owner.playerEntities.containsKey(this.player.getName())) {
          checkNext = false;
          continue;
        }
        if (!flowSwitch) return;
      } else {
        this.owner.playerEntities.get(this.player.getName()).remove();
      }
      this.owner.playerEntities.remove(this.player.getName());
      checkNext = true;
    }
  }
  
  EntityCleanupTask(MainPlugin paramMainPlugin, Player paramPlayer) {
    this.owner = paramMainPlugin;
    this.player = paramPlayer;
  }
  
  final MainPlugin owner;
  private final Player player;
}
