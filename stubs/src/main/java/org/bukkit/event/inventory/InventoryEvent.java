/* Stand-in for the Paper API: something a player did to the menu on screen. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public abstract class InventoryEvent extends Event {

    private final HumanEntity who;
    private final Inventory inventory;

    protected InventoryEvent(HumanEntity who, Inventory inventory) {
        this.who = who;
        this.inventory = inventory;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    /** The menu on screen. */
    public Inventory getInventory() {
        return inventory;
    }
}
