/*
 * Handles CrackShot weapon events. Each weapon hit dealt by a player, and each shot fired, adds
 * the player's name to MainPlugin.exemptPlayers. Each event also schedules its own task to remove
 * the name later. The delay comes from a config value scaled by MainPlugin.delayFactor.
 */
package anticheat;

import com.shampaggon.crackshot.CSUtility;
import com.shampaggon.crackshot.events.WeaponDamageEntityEvent;
import com.shampaggon.crackshot.events.WeaponShootEvent;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class WeaponListener implements Listener
{
  CSUtility csUtility;
  
  @EventHandler
  public void onWeaponDamage(WeaponDamageEntityEvent event)
  {
    Entity damager = event.getDamager();
    if (!Settings.flowSwitch && !(damager instanceof Player)) {
      return;
    }
    Player player = (Player)damager;
    MainPlugin.exemptPlayers.add(player.getName());
    // The delay in ticks is the config double at delayKey times delayFactor divided by 20,
    // truncated to a long. For example, a value of 3.0 with a factor of 20 gives 3 ticks.
    new DelayedUntrackTask(this, player).runTaskLater(MainPlugin.instance, (long)(MainPlugin.config
      .getDouble(delayKey) * MainPlugin.delayFactor / 20.0));
  }
  
  @EventHandler
  public void onWeaponShoot(WeaponShootEvent event) {
    Player player = event.getPlayer();
    // The player is already typed Player, so with Settings.flowSwitch false this check only stops
    // a null player, because instanceof is false for null.
    if (!Settings.flowSwitch && !(player instanceof Player)) {
      return;
    }
    MainPlugin.exemptPlayers.add(player.getName());
    new UntrackPlayerTask(this, player).runTaskLater(MainPlugin.instance, (long)(MainPlugin.config
      .getDouble(delayKey) * MainPlugin.delayFactor / 20.0));
  }
  
  /**
   * Config path for the untrack delay, set once at class load in the static block below.
   */
  private static final String delayKey;
  
  static
  {
    // decode the obfuscated string constant
    char[] cs = "".toCharArray();
    for (int i = 0; i < cs.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 94; break;
      case 1: 
        key = 82; break;
      case 2: 
        key = 41; break;
      case 3: 
        key = 44; break;
      default: 
        key = 27;
      }
      cs[i] = ((char)(cs[i] ^ key));
    }
    delayKey = new String(cs).intern();
  }
}
