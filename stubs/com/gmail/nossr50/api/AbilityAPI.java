package com.gmail.nossr50.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Stand-in for the mcMMO plug-in's ability API (mcMMO is not served): the abilities active for each
 * player that has a profile. Asking about a player with no profile throws, as mcMMO fails then.
 */
public final class AbilityAPI {
    /** Active abilities by player name, for the players that have a profile. */
    public static final Map<String, Set<String>> PROFILES = new HashMap<>();

    private AbilityAPI() {
    }

    private static boolean active(Player player, String ability) {
        Set<String> abilities = PROFILES.get(player.getName());
        if (abilities == null) {
            throw new IllegalStateException("No mcMMO profile loaded for " + player.getName());
        }
        return abilities.contains(ability);
    }

    public static boolean berserkEnabled(Player player) {
        return active(player, "berserk");
    }

    public static boolean serratedStrikesEnabled(Player player) {
        return active(player, "serratedStrikes");
    }

    public static boolean skullSplitterEnabled(Player player) {
        return active(player, "skullSplitter");
    }

    public static boolean superBreakerEnabled(Player player) {
        return active(player, "superBreaker");
    }

    public static boolean gigaDrillBreakerEnabled(Player player) {
        return active(player, "gigaDrillBreaker");
    }

    public static boolean greenTerraEnabled(Player player) {
        return active(player, "greenTerra");
    }

    public static boolean treeFellerEnabled(Player player) {
        return active(player, "treeFeller");
    }
}
