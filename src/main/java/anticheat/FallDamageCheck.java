/*
 * Runs once per movement to compare how far a player has dropped since their last recorded safe
 * height with the fall distance the server reports. While Settings.flowFlag is false, a chain of
 * exemptions can mark the move safe, which resets PlayerData.safeY and ends the check. Otherwise a
 * drop larger than fall distance plus one either sets the player back or cancels the event, may
 * deal damage, and raises a per-name violation count that is reported once it passes a configured
 * threshold. A move that passes records the block below as lastSafe, so safeY and lastSafe carry
 * state from one run to the next.
 */
package anticheat;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

class FallDamageCheck implements Runnable {
   /**
    * Shared owner of the exempt set, ground locations, violation counts and config, used by every
    * check instance.
    */
   final Settings manager;
   private final Player player;
   private final PlayerData state;
   private final double extraDamage;
   private final PlayerMoveEvent event;
   /**
    * Filled once at class load; its entries serve as config keys and as message pieces for flag().
    */
   private static final String[] strings;

   static {
      String[] decoded = new String[9];
      String[] encoded = new String[]{"", "", "", "", "", "", "", "", ""};

      for(int index = 0; index < encoded.length; ++index) {
         char[] chars = encoded[index].toCharArray();
         int pos = 0;

         // XOR every character with a rotating five-value key
         while(pos < chars.length) {
            int key;
            switch(pos % 5) {
               case 0:
                  key = 26;
                  break;
               case 1:
                  key = 100;
                  break;
               case 2:
                  key = 70;
                  break;
               case 3:
                  key = 47;
                  break;
               default:
                  key = 81;
            }

            chars[pos] = (char)(chars[pos] ^ key);
            ++pos;
         }

         decoded[index] = (new String(chars)).intern();
      }

      strings = decoded;
   }

   FallDamageCheck(Settings manager, Player player, PlayerData state, double extraDamage, PlayerMoveEvent event) {
      this.manager = manager;
      this.player = player;
      this.state = state;
      this.extraDamage = extraDamage;
      this.event = event;
   }

   @Override
   public void run() {
      // When this flag is true, none of the exemptions below apply and the check goes straight to
      // the comparison.
      boolean flag = Settings.flowFlag;
      boolean safe = this.manager.exemptPlayers.contains(this.player);
      if(!flag) {
         if(safe) {
            return;
         }

         safe = false;
      }

      boolean flying = this.player.isFlying();
      if(!flag) {
         if(flying) {
            // The spot one block below a flying player is stored as their ground location.
            this.manager.groundLocations.put(this.player, this.player.getLocation().add(0.0D, -1.0D, 0.0D));
            safe = true;
         }

         if(this.manager.isMovementExempt(this.player)) {
            safe = true;
         }

         // The block at the player's feet being solid counts as safe.
         if(this.player.getLocation().getBlock().getType().isSolid()) {
            safe = true;
         }

         if(this.player.getLocation().getY() < 0.0D) {
            safe = true;
         }

         if(this.manager.isEnvironmentExempt(this.player)) {
            safe = true;
         }

         if(this.manager.isExempt(this.player)) {
            safe = true;
         }
      }

      if(flag) {
         this.state.lastSafe.equals(this.player.getLocation().add(0.0D, -1.0D, 0.0D));
      } else {
         // The null test guards the first run; a match means the player is still on the spot saved
         // as lastSafe.
         if(this.state.lastSafe != null && this.state.lastSafe.equals(this.player.getLocation().add(0.0D, -1.0D, 0.0D))) {
            safe = true;
         }

         if(safe) {
            // The next fall is measured from this height.
            this.state.safeY = this.player.getLocation().getY();
            return;
         }
      }

      // With safeY 70 and current Y 64, fallen is 6; a fall distance of 4 gives an allowed value
      // of 5, so 6 > 5 is a violation.
      double fallen = this.state.safeY - this.player.getLocation().getY();
      double allowed = this.player.getFallDistance() + 1.0F;
      if(flag) {
         if(fallen != allowed) {
            this.manager.violations.put(this.player.getName(), this.manager.violations.get(this.player.getName()) + 1.0D);
         }

         this.manager.violations.put(this.player.getName(), 1.0D);
      } else if(fallen > allowed) {
         // This config boolean chooses between a set-back and cancelling the move.
         if(this.manager.config.getBoolean(strings[8])) {
            this.manager.setBack(this.player, this.manager.getGroundLocation(this.player.getLocation()).add(0.0D, 1.0D, 0.0D), strings[6], true);
            if(this.manager.config.getBoolean(strings[4]) && !this.manager.isDamageExempt(this.player)) {
               // Damage covers the whole measured drop plus the extra amount, so 6 fallen and 2
               // extra deals 8.
               this.player.damage(fallen + this.extraDamage);
            }
         } else {
            this.event.setCancelled(true);
            if(this.manager.config.getBoolean(strings[4]) && !this.manager.isDamageExempt(this.player)) {
               this.player.damage(1.0D);
            }
         }

         // A first violation only starts the count at 1 and is never reported.
         if(this.manager.violations.containsKey(this.player.getName())) {
            double count = this.manager.violations.get(this.player.getName()) + 1.0D;
            this.manager.violations.put(this.player.getName(), count);
            if(count > this.manager.config.getDouble(strings[0], true)) {
               this.manager.flag(this.player, strings[5], strings[6], (new StringBuilder(strings[1])).append(this.extraDamage).append(strings[3]).append(fallen).append(this.extraDamage).append(strings[2]).append(fallen).append(strings[7]).append(this.player.getFallDistance()).toString(), strings[6]);
            }
         } else {
            this.manager.violations.put(this.player.getName(), 1.0D);
         }

         // Resetting here stops the same drop from being counted again on the next move.
         this.state.safeY = this.player.getLocation().getY();
         return;
      }

      this.state.lastSafe = this.player.getLocation().add(0.0D, -1.0D, 0.0D);
   }
}
