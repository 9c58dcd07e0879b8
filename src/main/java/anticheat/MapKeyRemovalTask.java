/*
 * Runnable that removes one fixed key, given at construction, from MainPlugin.delayedKeys when it
 * runs.
 */
package anticheat;

class MapKeyRemovalTask
  implements Runnable
{
  public void run() { this.owner.delayedKeys.remove(this.key); }
  
  MapKeyRemovalTask(MainPlugin paramMainPlugin, String paramString) {
    this.owner = paramMainPlugin;
    this.key = paramString;
  }
  
  final MainPlugin owner;
  private final String key;
}
