/* Stand-in for the Paper API. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryEvent {

    private final Inventory clicked;
    private final int slot;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, Inventory clicked, int slot) {
        super(who, inventory);
        this.clicked = clicked;
        this.slot = slot;
    }

    /** The menu on screen or the player's own inventory. */
    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }
}
