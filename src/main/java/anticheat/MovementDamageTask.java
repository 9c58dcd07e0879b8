/*
 * Runnable that checks one player move and either acts against the player or records the block
 * under their feet as a safe point in the shared tracker. The run reads a global control flag, the
 * player's ground state and the stored safe point to choose one of three outcomes: return without
 * change, set the player back or cancel the move (with optional damage and a counted violation),
 * or store a new safe point. Violation counts live in the plugin's map, keyed by player name.
 */
package anticheat;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

class MovementDamageTask implements Runnable {
   private final PlayerData tracker;
   private final Player player;
   private final double damage;
   private final PlayerMoveEvent moveEvent;
   final Settings plugin;


   MovementDamageTask(Settings plugin, PlayerData tracker, Player player, double damage, PlayerMoveEvent moveEvent) {
      this.plugin = plugin;
      this.tracker = tracker;
      this.player = player;
      this.damage = damage;
      this.moveEvent = moveEvent;
   }

   @Override
   public void run() {
      // Read once, so the whole run sees a single value of the static flag.
      boolean controlFlag = Settings.controlFlag;
      boolean onLastSafe = false;

      if(controlFlag || this.tracker.lastSafe != null) {
         onLastSafe = this.tracker.lastSafe.equals(this.player.getLocation().add(0.0D, -1.0D, 0.0D));
      }
      boolean onGround = this.player.isOnGround();
      if(!controlFlag) {
         // Airborne players, and players still standing above the stored safe point, leave the
         // tracker untouched.
         if(!onGround || onLastSafe) {
            return;
         }

         // Exempt or bypassing players only get their stored position refreshed
         if(!this.plugin.isExempt(this.player) && !this.plugin.isMovementExempt(this.player)) {
            if(this.plugin.config.getBoolean(strings[6])) {
               // The setback target is the ground below the player, raised one block; damage here
               // uses the constructor's amount, while the cancel branch uses a fixed 1.0.
               this.plugin.setBack(this.player, this.plugin.getGroundLocation(this.player.getLocation()).add(0.0D, 1.0D, 0.0D), strings[3], true);
               if(this.plugin.config.getBoolean(strings[0]) && !this.plugin.isDamageExempt(this.player)) {
                  this.player.damage(this.damage);
               }
            } else {
               this.moveEvent.setCancelled(true);
               if(this.plugin.config.getBoolean(strings[0]) && !this.plugin.isDamageExempt(this.player)) {
                  this.player.damage(1.0D);
               }
            }

            if(this.plugin.violations.containsKey(this.player.getName())) {
               // The first violation stores 1.0 without flagging; with a threshold of 3 the counts
               // go 2, 3, then 4, which is the first to flag.
               double count = this.plugin.violations.get(this.player.getName()) + 1.0D;
               this.plugin.violations.put(this.player.getName(), count);
               if(count > this.plugin.config.getDouble(strings[1], true)) {
                  this.plugin.flag(this.player, strings[5], strings[3], (new StringBuilder(strings[4])).append(this.damage).toString(), strings[2]);
               }
            } else {
               this.plugin.violations.put(this.player.getName(), 1.0D);
            }

            return;
         }
      }

      // Stores the position one block below the player, matching the comparison made above; this
      // line is reached when the flag is set or the player is exempt.
      this.tracker.lastSafe = this.player.getLocation().add(0.0D, -1.0D, 0.0D);
   }
   
   private static final String[] strings;

   static {
      String[] decoded = new String[7];
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      decoded[3] = decode("");
      decoded[4] = decode("");
      decoded[5] = decode("");
      decoded[6] = decode("");
      strings = decoded;
   }

   // XORs every character with a repeating five-value key
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int index = 0;
      while(index < chars.length) {
         int key;
         // The key cycles with period five, so index 7 uses 7 % 5 = 2, key 70; XOR undoes itself,
         // so applying it twice restores the input.
         switch(index % 5) {
         case 0:
            key = 78;
            break;
         case 1:
            key = 17;
            break;
         case 2:
            key = 70;
            break;
         case 3:
            key = 2;
            break;
         default:
            key = 62;
            break;
         }

         chars[index] = (char)(chars[index] ^ key);
         ++index;
      }

      return new String(chars).intern();
   }
}
