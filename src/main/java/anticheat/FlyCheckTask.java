/*
 * Periodically walks every online player's queued position records and decides, from a height-like
 * value measured through the shared Settings object, whether the player is staying airborne past a
 * configured limit. For each player it measures once, then drops records that are not yet due, are
 * exempt or show no violation, and keeps violating records younger than a second for a later run.
 * Older violating records adjust a per-player counter in fallCounts, and crossing configured
 * counts leads to a flag call, a set-back and optional damage. Records that are handled are
 * collected and taken out of history only after the walk ends.
 */
package anticheat;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * All state it reads or writes lives in the Settings instance, its mainPlugin, or each player's
 * PlayerData.
 */
class FlyCheckTask implements Runnable {
   final Settings plugin;
   /**
    * Filled once by the static initializer; the indices are used below as config keys and message
    * texts.
    */
   private static final String[] strings;

   static {
      String[] encoded = new String[] {
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", ""
      };
      String[] values = new String[19];

      // Each character is XORed with a key that cycles through five values by position; the
      // checked flag makes the loop alternate between a bounds test and one decode step, so an
      // empty entry yields an empty string.
      for(int index = 0; index < encoded.length; ++index) {
         char[] chars = encoded[index].toCharArray();
         int length = chars.length;
         int pos = 0;
         boolean checked = true;

         while(true) {
            if(!checked) {
               int key;
               switch(pos % 5) {
               case 0:
                  key = 102;
                  break;
               case 1:
                  key = 85;
                  break;
               case 2:
                  key = 99;
                  break;
               case 3:
                  key = 83;
                  break;
               default:
                  key = 77;
               }

               chars[pos] = (char)(chars[pos] ^ key);
               ++pos;
               checked = true;
               continue;
            }

            if(length <= pos) {
               break;
            }

            checked = false;
         }

         // Interning makes equal decoded strings share one instance.
         values[index] = (new String(chars)).intern();
      }

      strings = values;
   }

   FlyCheckTask(Settings plugin) {
      this.plugin = plugin;
   }

   @Override
   public void run() {
      Iterator<Player> it = this.plugin.mainPlugin.onlinePlayers.iterator();

      while(it.hasNext()) {
         Player player = it.next();
         PlayerData data = PlayerData.get(player);
         // Measured once per player and reused for every record, including the flag text and the
         // damage amount.
         double measured = this.plugin.measure(player.getLocation(), player);
         // The 0.5 allowance applies only when prevX exceeds 0.5, checkGround passes, and the
         // strings[7] option is either false or present.
         if(data.prevX > 0.5D && this.plugin.checkGround(player)
               && (!this.plugin.config.getBoolean(strings[7]) || this.plugin.config.hasKey(strings[7]))) {
            measured += 0.5D;
         }

         // Records are collected here and removed after the walk, so history is not changed while
         // its iterator is in use.
         ArrayList<PositionRecord> remove = new ArrayList<PositionRecord>();
         Iterator<PositionRecord> records = data.history.iterator();

         while(records.hasNext()) {
            PositionRecord record = records.next();
            // The window scales with the record's tps, so at 10 tps a hitWindow of 1e9 gives a due
            // time of sinceTime plus 5e8, comparable against nanoTime.
            double due = data.sinceTime + this.plugin.hitWindow * (record.tps / 20.0D);
            double now = System.nanoTime();
            // Records that are not yet due, and players who are exempt, flying or climbing, are
            // dropped without touching the counter.
            if(due > now || this.plugin.isExempt(player) || player.isFlying()
                  || this.plugin.isClimbing(player) || this.plugin.exempt.contains(player.getName())) {
               remove.add(record);
               continue;
            }

            // Example: now divided by 10 is 123456 and timestamp is 123356, giving (123456 -
            // 123356) / 100 = 1.0.
            double elapsed = (System.currentTimeMillis() / 10L - record.timestamp) / 100.0D;
            if(this.plugin.mainPlugin.notified.contains(player.getName())) {
               player.sendMessage("");
            }

            double threshold = 1.8D;
            double limit = this.plugin.config.getDouble(strings[5], true);
            boolean violation;
            // Because && binds tighter than ||, this mode flags when the measured value reaches
            // the limit, or when the player is not exempt, has no solid block near, and is not in
            // the exempt list.
            if(this.plugin.config.getBoolean(strings[4], false)) {
               violation = !(measured < limit) || !this.plugin.isExempt(player)
                     && !this.plugin.isSolidNear(player.getLocation(), false)
                     && !this.plugin.exempt.contains(player.getName());
            } else {
               violation = !(measured < limit) && !this.plugin.isSolidNear(player.getLocation(), false);
            }

            if(this.plugin.mainPlugin.notified.contains(player.getName())) {
               player.sendMessage(strings[6]);
            }

            if(this.plugin.mainPlugin.notified.contains(player.getName())) {
               player.sendMessage("");
            }

            // Non-violating records are dropped.
            if(!violation) {
               remove.add(record);
               continue;
            }

            // records younger than a second are kept for the next run
            if(elapsed < 1.0D) {
               continue;
            }

            if(this.plugin.mainPlugin.notified.contains(player.getName())) {
               player.sendMessage(strings[11]);
            }

            if(this.plugin.mainPlugin.notified.contains(player.getName())) {
               player.sendMessage(strings[12]);
            }

            // Records at or before the stored lastTimes value are dropped.
            if(this.plugin.lastTimes.containsKey(player.getName())
                  && record.timestamp <= this.plugin.lastTimes.get(player.getName())) {
               remove.add(record);
               continue;
            }

            if(this.plugin.mainPlugin.notified.contains(player.getName())) {
               player.sendMessage(strings[3]);
            }

            // Stays 0 when no last position is stored, so the later 1.1 × lastY test is then just
            // a positive height test.
            double lastY = 0.0D;
            if(this.plugin.mainPlugin.lastPositions.containsKey(player.getName())) {
               lastY = this.plugin.mainPlugin.lastPositions.get(player.getName()).getY();
            }

            if(this.plugin.mainPlugin.notified.contains(player.getName())) {
               player.sendMessage("");
            }

            // Re-measured here, with a larger 3.0 allowance under the same condition that gave 0.5
            // above.
            double current = this.plugin.measure(player.getLocation(), player);
            if(data.prevX > 0.5D && this.plugin.checkGround(player)
                  && (!this.plugin.config.getBoolean(strings[7]) || this.plugin.config.hasKey(strings[7]))) {
               current += 3.0D;
               if(this.plugin.mainPlugin.notified.contains(player.getName())) {
                  player.sendMessage((new StringBuilder(strings[1])).append(current).toString());
               }
            }

            // Standing within two blocks above a recorded ground block and less than 1.3 away from
            // it lowers the value by 0.5.
            if(this.plugin.groundLocations.containsKey(player)) {
               Location ground = this.plugin.groundLocations.get(player).getBlock().getLocation();
               if(ground.getY() < player.getLocation().getY()
                     && ground.getY() > player.getLocation().getY() - 2.0D
                     && MainPlugin.distance(ground, player.getLocation()) < 1.3D) {
                  current -= 0.5D;
               }
            }

            // All three must hold; for lastY 64 the player must be above 70.4, no more than 5
            // below the record, and over the limit.
            if(player.getLocation().getY() > record.location.getY() - 5.0D
                  && player.getLocation().getY() > lastY * 1.1D
                  && current > limit) {
               if(this.plugin.mainPlugin.notified.contains(player.getName())) {
                  player.sendMessage("");
               }

               if(!this.plugin.fallCounts.containsKey(player.getName())) {
                  this.plugin.fallCounts.put(player.getName(), 0.0D);
               }

               double count = this.plugin.fallCounts.get(player.getName()) + 1.0D;
               this.plugin.fallCounts.put(player.getName(), count);
               // The severity is strings[17] by default, strings[16] when measured exceeds 5, and
               // strings[15] for a dirty record, which overrides both.
               if(count > this.plugin.config.getDouble(strings[9], true)) {
                  String severity = strings[17];
                  if(measured > 5.0D) {
                     severity = strings[16];
                  }

                  if(record.dirty) {
                     severity = strings[15];
                  }

                  this.plugin.flag(player, strings[2], strings[17], (new StringBuilder(strings[10])).append(this.plugin.measure(player.getLocation(), player)).append(strings[8]).append(limit).append(strings[0]).append(measured).append("").toString(), severity);
               }

               // With the strings[18] option set and present, the target is built from the current
               // location, otherwise from the record's location; dirty records go one block down,
               // then back to the current location if that block is solid.
               if(count >= this.plugin.config.getDouble(strings[14], 0.0D)) {
                  if(this.plugin.config.getBoolean(strings[18]) && this.plugin.config.hasKey(strings[18])) {
                     if(record.dirty) {
                        this.plugin.setBack(player, this.plugin.toVector(player.getLocation()).add(0.0D, -1.0D, 0.0D), strings[17], true);
                        if(player.getLocation().getBlock().getType().isSolid()) {
                           this.plugin.setBack(player, this.plugin.toVector(player.getLocation()).add(0.0D, 0.0D, 0.0D), strings[17], true);
                        }
                     } else {
                        this.plugin.setBack(player, this.plugin.toVector(player.getLocation()).add(0.0D, this.plugin.blockOffset(player.getLocation().getBlock(), player.getLocation()), 0.0D), strings[17], true);
                     }
                  } else if(record.dirty) {
                     this.plugin.setBack(player, this.plugin.toVector(record.location).add(0.0D, -1.0D, 0.0D), strings[17], true);
                     if(player.getLocation().getBlock().getType().isSolid()) {
                        this.plugin.setBack(player, this.plugin.toVector(player.getLocation()).add(0.0D, 0.0D, 0.0D), strings[17], true);
                     }
                  } else {
                     this.plugin.setBack(player, this.plugin.toVector(record.location).add(0.0D, this.plugin.blockOffset(record.location.getBlock(), record.location), 0.0D), strings[17], true);
                  }

                  // The damage equals the measured value, allowance included.
                  if(this.plugin.config.getBoolean(strings[13], true) && !this.plugin.isDamageExempt(player)) {
                     player.damage(measured);
                  }
               }
            } else if(!this.plugin.fallCounts.containsKey(player.getName())) {
               this.plugin.fallCounts.put(player.getName(), 0.0D);
            } else {
               double count = this.plugin.fallCounts.get(player.getName());
               if(count > 0.0D) {
                  count -= 1.0D;
               }

               this.plugin.fallCounts.put(player.getName(), count);
            }

            // Every record that reaches this point is removed, whether or not it was counted.
            remove.add(record);
         }

         Iterator<PositionRecord> removed = remove.iterator();

         while(removed.hasNext()) {
            PositionRecord rec = removed.next();
            data.history.remove(rec);
         }
      }
   }
}
