/*
 * Static facade that forwards ping queries to the MainPlugin instance, reads head-movement and
 * click figures from the per-player PlayerData record, and keeps a fast-break exemption set keyed
 * by player name inside the shared fastBreakState settings. fastBreakState must be assigned before
 * any exemption method runs.
 */
package RentaVel;

import anticheat.MainPlugin;
import anticheat.PlayerData;
import anticheat.Settings;

import org.bukkit.entity.Player;

public class API {
    // Returns estimated ping (usually above/below) from normal ping
    public static int getEstimatedPingCalculatedByAntiAura(Player player) { return MainPlugin.instance.getEstimatedPing(player); }
    public static int getNMSPing(Player player) { return MainPlugin.instance.getNmsPing(player); }
    public static void toggleExemptFromFastBreak(Player player) { toggleExemptFromFastBreak(player.getName()); }
    /**
     * Flips membership: a name already in the set is removed, otherwise it is added. While
     * ViolationEvent.sanityFlag is true the call changes nothing.
     */
    public static void toggleExemptFromFastBreak(String playerName) {
        if (ViolationEvent.sanityFlag) return;
        if (fastBreakState.exemptPlayers.contains(playerName)) fastBreakState.exemptPlayers.remove(playerName);
        else fastBreakState.exemptPlayers.add(playerName);
    }
    public static boolean isExemptedFromFastBreak(Player player) { return isExemptedFromFastBreak(player.getName()); }
    /**
     * Matching is by exact name string, so the Player and String overloads share the same entries.
     */
    public static boolean isExemptedFromFastBreak(String playerName) { return fastBreakState.exemptPlayers.contains(playerName); }
    public static double getLastHeadMove3D(Player player) { return PlayerData.get(player).lastHeadMove3D; }
    public static double getLastHeadMove2D(Player player) { return PlayerData.get(player).lastHeadMove2D; }
    public static double getClicksMadeInLastSecond(Player player) { return PlayerData.get(player).clicks; }

    public static Settings fastBreakState;
}
