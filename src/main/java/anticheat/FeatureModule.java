/*
 * Modules read their settings from MainPlugin.config under a per-module prefix and are kept in a
 * static registry keyed by module name. initRegistry fills the registry based on the server
 * version string and config. registerListener hooks a module's listener into Bukkit when its
 * enabled flag allows it. disable and disableAll run the onShutdown hook, and the registered flag
 * ties these steps together. Alerts and plain messages are passed on to MainPlugin.settings.
 */
package anticheat;

import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import brarivia.CreativeItemGuard;
import guard.BlockBreakGuard;

public class FeatureModule
{
  public FeatureModule(String moduleName, String configSection)
  {
    this.registered = false;
    this.name = moduleName;
    this.configPrefix = configSection;
  }
  
  public void registerListener(Listener listener)
  {
    // With Settings.flowSwitch false, an enabled module registers the listener under
    // MainPlugin.instance and is marked registered. A disabled module that was registered before
    // gets onShutdown and is unmarked. A disabled, unregistered module does nothing.
    boolean enabled = readEnabled();
    if (!Settings.flowSwitch) {
      if (enabled) {
        Bukkit.getServer().getPluginManager().registerEvents(listener, MainPlugin.instance);
        this.registered = true;
        return;
      }
      enabled = this.registered;
    }
    if (!enabled) {
      return;
    }
    onShutdown();
    this.registered = false;
  }
  
  public void disable()
  {
    // With Settings.flowSwitch false, onShutdown runs only for a registered module, so a second
    // disable call does nothing.
    if (!Settings.flowSwitch) {
      if (!this.registered) {
        return;
      }
      onShutdown();
    }
    this.registered = false;
  }
  
  /**
   * The key is configPrefix plus a fixed suffix. The default of true means a module with no entry
   * counts as enabled.
   */
  public boolean readEnabled() { return MainPlugin.config.getBoolean(new StringBuilder().append(this.configPrefix).append(strings[0]).toString(), true); }
  
  /**
   * The key is built from configPrefix and sub, and a missing key yields defaultVal. getInt,
   * getDouble and getLong build their keys the same way.
   */
  public boolean getBoolean(String sub, boolean defaultVal)
  {
    return MainPlugin.config.getBoolean(new StringBuilder().append(this.configPrefix).append("").append(sub).toString(), defaultVal);
  }
  
  public int getInt(String sub, int defaultVal) { return MainPlugin.config.getInt(new StringBuilder().append(this.configPrefix).append("").append(sub).toString(), defaultVal); }
  
  public double getDouble(String sub, double defaultVal)
  {
    return MainPlugin.config.getDouble(new StringBuilder().append(this.configPrefix).append("").append(sub).toString(), defaultVal);
  }
  
  public long getLong(String sub, long defaultVal)
  {
    return MainPlugin.config.getLong(new StringBuilder().append(this.configPrefix).append("").append(sub).toString(), defaultVal);
  }
  
  public boolean isRegistered() { return this.registered; }
  
  public static void initRegistry()
  {
    boolean addBrariVia;
    if (Settings.flowSwitch) {
      // Under Settings.flowSwitch true only the first marker decides, and a match adds the guard.
      addBrariVia = Bukkit.getVersion().contains(strings[1]);
    } else {
      // the creative guard is only added when none of the version markers match
      addBrariVia = !Bukkit.getVersion().contains(strings[1])
        && !Bukkit.getVersion().contains(strings[8])
        && !Bukkit.getVersion().contains(strings[3])
        && !Bukkit.getVersion().contains(strings[2])
        && !Bukkit.getVersion().contains(strings[6])
        && MainPlugin.config.getBoolean(strings[7], true);
    }
    if (addBrariVia)
    {
      CreativeItemGuard creativeItemGuard = new CreativeItemGuard(strings[5], strings[5]);
      // Keyed by name, so put replaces any module of the same name and a repeat call swaps in new
      // instances.
      registry.put(creativeItemGuard.name, creativeItemGuard);
    }
    // BlockBreakGuard is added on every call, whatever the version or config.
    BlockBreakGuard guard = new BlockBreakGuard(strings[4], strings[4]);
    registry.put(guard.name, guard);
  }
  
  public static void disableAll()
  {
    Iterator<FeatureModule> iterator = registry.values().iterator();
    boolean checkNext = !Settings.flowSwitch;
    for (;;)
    {
      if (checkNext && !iterator.hasNext()) {
        return;
      }
      FeatureModule module = iterator.next();
      // Only onShutdown is called here. The registered flags stay as they were, unlike disable.
      module.onShutdown();
      checkNext = true;
    }
  }
  
  public void onShutdown() {}
  
  public void sendMessage(String line)
  {
    MainPlugin.settings.sendMessage(line);
  }
  
  public void sendPlayerMessage(Player player, String hack, String type, String details, String severity) {
    MainPlugin.settings.flag(player, hack, type, details, severity);
  }
  
  public String name;
  public String configPrefix;
  public boolean registered;
  Listener listener;
  public static HashMap<String, FeatureModule> registry = new HashMap<String, FeatureModule>();
  private static final String[] strings;
  
  static
  {
    // decode the obfuscated string constants
    String[] encoded = { "", "", "", "", "", "", "", "", "" };
    strings = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] cs = encoded[n].toCharArray();
      for (int i = 0; i < cs.length; i++)
      {
        int key;
        switch (i % 5)
        {
        case 0: 
          key = 111; break;
        case 1: 
          key = 80; break;
        case 2: 
          key = 124; break;
        case 3: 
          key = 78; break;
        default: 
          key = 19;
        }
        cs[i] = ((char)(cs[i] ^ key));
      }
      strings[n] = new String(cs).intern();
    }
  }
}
