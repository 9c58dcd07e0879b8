/*
 * Runnable that walks a given list of living entities, broadcasting the fixed message to the whole
 * server and then removing each entity from the world, one pair of steps per entity.
 */
package anticheat;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;

class EntityRemovalTask
  implements Runnable
{
  public void run() {
    Iterator<LivingEntity> iterator = this.entities.iterator();
    boolean checkNext = !Settings.flowSwitch;
    for (;;) {
      // With Settings.flowSwitch false, hasNext is checked before the first next(), so an empty
      // list returns at once without touching the server.
      if (checkNext && !iterator.hasNext())
        return;
      LivingEntity le = iterator.next();
      Bukkit.getServer().broadcastMessage(message);
      le.remove();
      checkNext = true;
    }
  }
  
  EntityRemovalTask(MainPlugin paramMainPlugin, ArrayList<LivingEntity> paramArrayList) { this.owner = paramMainPlugin;
    this.entities = paramArrayList; }
  
  final MainPlugin owner;
  private final ArrayList<LivingEntity> entities;
  private static final String message;
  
  static
  {
    // decode the obfuscated string constant
    char[] cs = "".toCharArray();
    for (int i = 0; i < cs.length; i++)
    {
      int key;
      // The key cycles every five characters by index, so index 7 takes case 2 and gets key 79.
      switch (i % 5)
      {
      case 0: 
        key = 2; break;
      case 1: 
        key = 51; break;
      case 2: 
        key = 79; break;
      case 3: 
        key = 74; break;
      default: 
        key = 102;
      }
      cs[i] = ((char)(cs[i] ^ key));
    }
    message = new String(cs).intern();
  }
}
