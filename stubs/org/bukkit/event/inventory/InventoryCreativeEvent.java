/*
 * Unlike Bukkit's, which extends InventoryClickEvent, this stub has no slot, view or cancelling.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Bukkit API's event of a creative-mode player taking an item onto the cursor. */
public class InventoryCreativeEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final HumanEntity whoClicked;
    private ItemStack cursor;

    public InventoryCreativeEvent(HumanEntity whoClicked, ItemStack cursor) {
        this.whoClicked = whoClicked;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
