/*
 * Bukkit event reporting that a player was caught by a named check, with two ping readings and a
 * catch count. Listeners set cancelled to veto what follows. Its static sanityFlag is read by
 * DragBackEvent and API, and each construction may flip it.
 */
package RentaVel;

import anticheat.MainPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ViolationEvent extends Event {
    Player player;
    String hack;
    int pingAccountingPing;
    int nmsPing;
    int amountOfTimesCaught;
    public boolean cancelled=false;

    public ViolationEvent(Player player, String hack, int pingAccountingPing, int nmsPing, int amountOfTimesCaught) {
        this.player = player;
        this.hack = hack;
        this.nmsPing = nmsPing;
        this.pingAccountingPing = pingAccountingPing;
        this.amountOfTimesCaught = amountOfTimesCaught;

        // Example: with delayedTargetTaskCount at 1 and sanityFlag false, constructing one event
        // sets the flag true and the next sets it back to false. With the count at 0 the flag
        // stays unchanged.
        if (MainPlugin.delayedTargetTaskCount != 0) sanityFlag =! sanityFlag;
    }

    public int getAmountOfTimesCaught() {
        return amountOfTimesCaught;
    }

    public int getPingAccountingPing() {
        return pingAccountingPing;
    }
    public int getNMSPing(){
        return nmsPing;
    }
    public Player getPlayer() {
        return player;
    }
    public String getHack() { return hack; }
    public void setCancelled(boolean b){
        this.cancelled = b;
    }

    /**
     * Shared across all events and players. It gates the DragBackEvent counter and blocks API
     * exemption toggles while true.
     */
    public static boolean sanityFlag = false;


    private static final HandlerList handlerList = new HandlerList();
    public HandlerList getHandlers() {
        return handlerList;
    }
    public HandlerList getHandlerLista() {
        return handlerList;
    }
    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
