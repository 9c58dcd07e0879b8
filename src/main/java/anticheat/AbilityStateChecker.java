package anticheat;

import com.gmail.nossr50.api.AbilityAPI;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/*
 * mcMMO ability checks
 */

public class AbilityStateChecker implements Listener
{


    /**
     * Returns true if Berserk, Serrated Strikes, Skull Splitter, Super Breaker
     * or Giga Drill Breaker is active.
     * @param player
     * Player to check for ability
     * @return
     * true if one of these abilities is active, false otherwise or if mcMMO fails
     */
    public boolean isAnyAbilityEnabled(Player player)
    {
        if (Settings.altMode)
        {
            return MainPlugin.assumeAbilities;
        }
        if (MainPlugin.assumeAbilities)
        {
            return true;
        }
        try
        {
            if (AbilityAPI.berserkEnabled(player))
            {
                return true;
            }
            if (AbilityAPI.serratedStrikesEnabled(player))
            {
                return true;
            }
            if (AbilityAPI.skullSplitterEnabled(player))
            {
                return true;
            }
            if (AbilityAPI.superBreakerEnabled(player))
            {
                return true;
            }
            return AbilityAPI.gigaDrillBreakerEnabled(player);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns true if Super Breaker, Giga Drill Breaker, Berserk, Green Terra
     * or Tree Feller is active.
     * @param player
     * Player to check for ability
     * @return
     * true if one of these abilities is active, false otherwise or if mcMMO fails
     */
    public boolean isAnyMiningAbilityEnabled(Player player)
    {
        if (Settings.altMode)
        {
            return MainPlugin.assumeAbilities;
        }
        if (MainPlugin.assumeAbilities)
        {
            return true;
        }
        try
        {
            if (AbilityAPI.superBreakerEnabled(player))
            {
                return true;
            }
            if (AbilityAPI.gigaDrillBreakerEnabled(player))
            {
                return true;
            }
            if (AbilityAPI.berserkEnabled(player))
            {
                return true;
            }
            if (AbilityAPI.greenTerraEnabled(player))
            {
                return true;
            }
            return AbilityAPI.treeFellerEnabled(player);
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
