/*
 * Bukkit event carrying a player's move from one location to another, together with a check name,
 * two ping readings and a message. Listeners may rewrite the message or check name and set
 * cancelled, and the firing code reads these back through the public fields. Construction also
 * feeds a counter on MainPlugin that ViolationEvent consults.
 */
package RentaVel;

import anticheat.MainPlugin;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class DragBackEvent extends Event {
    Player player;
    public String hack;
    int pingAccountingPing;
    int nmsPing;
    Location from;
    Location to;
    public String dragbackMessage;
    public boolean cancelled=false;

    public DragBackEvent(Player player, String hack, int pingAccountingPing, int nmsPing, Location from, Location to,String dragbackMessage) {

        this.player = player;
        this.hack = hack;
        this.nmsPing = nmsPing;
        this.pingAccountingPing = pingAccountingPing;
        this.from = from;
        this.to = to;
        this.dragbackMessage = dragbackMessage;
        // The counter increments only while ViolationEvent.sanityFlag is true. Once it is nonzero,
        // each later ViolationEvent construction flips that flag.
        if (ViolationEvent.sanityFlag) MainPlugin.delayedTargetTaskCount++;
    }

    public void setDragbackMessage(String dragbackMessage) {
        this.dragbackMessage = dragbackMessage;
    }

    public void setHackName(String hackName) {
        this.hack = hackName;
    }

    public Location getFrom() {
        return from;
    }
    public Location getTo() {
        return to;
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
     * Bukkit looks up handlers through the static getHandlerList, so this single list is shared by
     * every instance.
     */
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
