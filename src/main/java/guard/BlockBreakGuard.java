/*
 * Polices block breaking: each break is checked against what a ray cast from the player's eyes
 * actually hits, and the break is cancelled when the two blocks are far apart and lie in clearly
 * different directions. Before that check, some players are skipped and the last break location is
 * recorded. Creative players in the exempt set are capped on how many blocks they may break.
 * Repeated violations build a per-name warning count in cooldowns; legitimate breaks wear it down,
 * and reaching a configured threshold sends a report. All other state lives in MainPlugin.settings
 * and MainPlugin.config, shared with the rest of the plugin.
 */
package guard;

import raytrace.PlantType;
import raytrace.RayTrace;

import anticheat.FeatureModule;
import anticheat.MainPlugin;
import anticheat.PlayerData;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.util.Vector;

public class BlockBreakGuard extends FeatureModule implements Listener {

    public static BlockBreakGuard instance;

    HashSet<PlantType> markedPlayers = new HashSet<>();

    @Override
    public void onShutdown() {
        // Removes only this listener from the BlockBreakEvent handler list.
        BlockBreakEvent.getHandlerList().unregister(this);
    }

    public BlockBreakGuard(String name, String configSection) {
        super(name, configSection);
        super.registerListener(this);
        instance = this;
        // skipChecks is static and is not set in this class, so the counter is raised only if it
        // was already true before construction.
        if(skipChecks) MainPlugin.counter++;
    }


    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent blockBreakEvent) {
        // With skipChecks set, breaks already cancelled by other listeners are still examined.
        if (!skipChecks && blockBreakEvent.isCancelled()) {
            return;
        }

        Player player = blockBreakEvent.getPlayer();

        // Names in bufferValue leave before anything is recorded, so their last block location is
        // not updated.
        if ( MainPlugin.settings.bufferValue.contains( player.getName()) ) return;

        Block targetBlock = blockBreakEvent.getBlock();
        // Stored before the exemption below, so allowed players still get their location recorded.
        MainPlugin.settings.lastBlockLocation.put(player, targetBlock.getLocation());

        if (MainPlugin.settings.enabled && MainPlugin.settings.accessChecker.isAllowed(player)) {
            return;
        }

        PlayerData.get(player);

        MainPlugin.settings.addedNames.add( player.getName() );

        if(player.getGameMode() == GameMode.CREATIVE) {
            if(MainPlugin.settings.exemptPlayers.contains( player.getName() )) {

                // The base cap is doubled for bypass holders, e.g. 50 becomes 100.
                int maxCount = MainPlugin.config.getInt( strings[2], true);

                if(MainPlugin.settings.enabled && MainPlugin.settings.accessChecker.hasBypass(player)) {
                    maxCount *= 2;
                }


                if(MainPlugin.settings.exemptNames.contains( player.getName() )) {
                    player.sendMessage( strings[25]);
                    // Any exception while reporting the current count is ignored so counting still
                    // happens.
                    try{
                        player.sendMessage(strings[1]+breakCounts.get( player.getName()));
                    } catch (Exception e) { }
                }

                // The first break only stores 1 and is never cancelled. With maxCount 10, break 11
                // is cancelled and break 21 is also flagged; this class never resets the count.
                if (!breakCounts.containsKey(player.getName())) {
                    breakCounts.put(player.getName(), 1);
                } else {
                    int count = breakCounts.get(player.getName());
                    count++;

                    breakCounts.put(player.getName(), count);
                    if( count > maxCount) {
                        blockBreakEvent.setCancelled( true );
                        MainPlugin.settings.sendMessage( player.getName() + strings[3] + maxCount + strings[7]);
                        if( count > maxCount*2) {
                            // inWater is set only for the duration of the flag call and cleared
                            // straight after.
                            MainPlugin.settings.inWater = true;
                            MainPlugin.settings.flag( player, strings[9], strings[21], strings[14], strings[21]);
                            MainPlugin.settings.inWater = false;
                        }
                    }
                }
            }

            // in creative mode the check only goes on while this option is active but not enabled
            if ( !MainPlugin.config.hasKey(strings[10]) || MainPlugin.config.getBoolean(strings[10])) {
                // Creative players go on to the ray check only when the key exists and is false.
                return;
            }
        }

        if ( MainPlugin.config.getBoolean(strings[0])) {
            String blockType = targetBlock.getType().toString().toLowerCase();
            // Block types whose lowercase name contains either configured fragment are skipped
            // when the option at index 0 is on.
            if ( (blockType.contains( strings[12]) || blockType.contains( strings[18]))) {
                if (MainPlugin.settings.debugNames.contains( player.getName() )) {
                    player.sendMessage( "" );
                }
                return;
            }
        }

        // May return null when the ray hits nothing.
        final Location playerBlockLocation = RayTrace.rayTraceFromPlayer( player, 5);

        Block playerBlock = playerBlockLocation == null ? null : playerBlockLocation.getBlock();

        // Testing for null first short-circuits the chain, so getType is never called on a null
        // block.
        boolean isGrass = playerBlockLocation == null
                || PlantType.fromMaterial(playerBlock.getType()).equals(PlantType.TALL_GRASS)
                || PlantType.fromMaterial(playerBlock.getType()).equals(PlantType.LARGE_FERN)
                || PlantType.fromMaterial(playerBlock.getType()).equals(PlantType.FERN)
                || PlantType.fromMaterial(playerBlock.getType()).equals(PlantType.SEAGRASS)
                || PlantType.fromMaterial(playerBlock.getType()).equals(PlantType.TALL_SEAGRASS);

        if( playerBlockLocation == null || isGrass ) {
            if (MainPlugin.settings.debugNames.contains( player.getName() )) {
                player.sendMessage( "" );
            }
            return;
        }

        // The bypass is checked after the ray trace, so bypass players still cost a trace.
        if (MainPlugin.settings.enabled && MainPlugin.settings.accessChecker.hasBypass(player)) {
            if (MainPlugin.settings.debugNames.contains( player.getName() )) {
                player.sendMessage( "" );
            }
            return;
        }

        boolean lookingAtBlock = false;

        double distanceFromPlayer1 = targetBlock.getLocation().distance( player.getEyeLocation() );
        double distanceFromPlayer2 = playerBlockLocation.distance( player.getEyeLocation() );

        // The direction test runs only when the broken block is nearer to the eye than the block
        // the ray hit.
        if(distanceFromPlayer1 < distanceFromPlayer2) {
            Vector lookTarget = player.getEyeLocation().subtract( targetBlock.getLocation() ).toVector().normalize();
            Vector lookPlant = player.getEyeLocation().subtract( playerBlockLocation ).toVector().normalize();
            // Both vectors are unit length, so the dot product is the cosine of the angle between
            // them; 0.97 means roughly 14 degrees and counts as looking at the block.
            double dot = lookTarget.dot( lookPlant );

            if (MainPlugin.settings.debugNames.contains( player.getName())) {
                player.sendMessage( strings[20] + dot );
            }

            // both directions almost the same
            if(dot > 0.95 && dot < 1.05) {
                lookingAtBlock = true;
            }
        }

        // time since the last recorded break; a missing entry ends the check
        try {
            // A missing entry makes unboxing throw a NullPointerException, which the catch below
            // turns into an early return.
            long timeSince = System.currentTimeMillis() - MainPlugin.settings.lastBreakTimes.get(player.getName());

            if(MainPlugin.settings.debugNames.contains( player.getName() )) {
                player.sendMessage(strings[11]+timeSince+ strings[13] + MainPlugin.config.getDouble( strings[22], true) );
            }
            // Inside the configured time window the break is judged once and the method returns
            // without touching the warning count.
            if(timeSince < MainPlugin.config.getDouble( strings[22])) {
                if(MainPlugin.settings.debugNames.contains( player.getName() )) {
                    player.sendMessage(strings[6]);
                }

                double distance = MainPlugin.distance( targetBlock.getLocation(), playerBlockLocation );

                // Within the window a bad break is cancelled but adds no warning.
                if(distance > 1.9 && !lookingAtBlock) {
                    if (MainPlugin.settings.debugNames.contains( player.getName() )) {
                        player.sendMessage( "" );
                    }
                    blockBreakEvent.setCancelled( true );
                    sendMessage( player.getName() + strings[26] + playerBlockLocation + strings[23] + targetBlock.getLocation());
                }
                return;
            }
        } catch (Exception e) {
            if (MainPlugin.settings.debugNames.contains( player.getName() )) {
                player.sendMessage( "" );
            }
            return;
        }

        ///> DISTANCE CHECK
        double distance = MainPlugin.distance( targetBlock.getLocation(), playerBlockLocation );
        // A legitimate break lowers the warning count by the configured amount. With 3 warnings
        // and a step of 1 the count becomes 2. A count only disappears once it drops below zero,
        // so an exact 0 stays stored.
        if(distance <= 1.9 || lookingAtBlock) {
            // lower the warnings again
            if(!cooldowns.containsKey( player.getName())) return;
            long previous = cooldowns.get(player.getName());
            // The configured double is truncated toward zero by the cast to long.
            long warnings = (long) (previous - MainPlugin.config.getDouble( strings[8], true));
            cooldowns.put(player.getName(), warnings);
            if(warnings < 0L) {
                cooldowns.remove(player.getName());
            }
            return;
        }

        boolean debug = MainPlugin.settings.debugNames.contains( player.getName() );

        if(debug) {
            player.sendMessage( "" );
            player.sendMessage( strings[24]+targetBlock+strings[4]+targetBlock.getType() );
        }
        // From here on the break counts as a violation, so it is cancelled before the warning is
        // added.
        blockBreakEvent.setCancelled( true );
        sendMessage( player.getName() + strings[26] + playerBlockLocation + strings[23] + targetBlock.getLocation());


        //Add to the warnings
        if(cooldowns.containsKey( player.getName()) == false) {
            cooldowns.put(player.getName(), 0L);
        }

        if(!cooldowns.containsKey( player.getName())) return;

        // Counts start at 0, so the first violation gives 1.
        long warnings = cooldowns.get(player.getName()) + 1;
        cooldowns.put(player.getName(), warnings);

        // With a threshold of 3, the third violation sends the report and removes the entry, so
        // counting starts again. playerBlock cannot be null here because a null ray result
        // returned earlier.
        if( warnings >= MainPlugin.config.getDouble( strings[19], true)) {
            sendPlayerMessage( player, strings[9], strings[15],
                    strings[17]+playerBlock.getType()+strings[5]+
                            playerBlockLocation+ strings[16]+targetBlock.getLocation()
                    , strings[21]);
            cooldowns.remove(player.getName());
        }

    }
    /**
     * Keyed by player name and never cleared in this class, so creative counts persist across
     * breaks.
     */
    public HashMap<String, Integer> breakCounts = new HashMap<>();
    /**
     * Warning counts per player name: raised on violations, lowered on legitimate breaks, removed
     * when below zero or after a report.
     */
    public HashMap<String, Long> cooldowns = new HashMap<>();
    public static boolean skipChecks;
    /**
     * Built once at class initialisation; the rest of the class reads message and config-key text
     * from this array by fixed index.
     */
    private static final String[] strings = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    });

    /**
     * Rewrites the given array in place and returns that same array. Each char is XORed with one
     * of five key chars chosen by its position modulo 5, and each result is interned.
     */
    private static String[] decode(String[] encoded) {
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char key;
                switch (i % 5) {
                    case 0:
                        key = 'C';
                        break;
                    case 1:
                        key = 'O';
                        break;
                    case 2:
                        key = '^';
                        break;
                    case 3:
                        key = '\\';
                        break;
                    default:
                        key = '_';
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }
}
