/* Stand-in for the Paper API. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

/**
 * Takes the player and inventory directly, unlike Bukkit, whose constructor takes an
 * InventoryView.
 */
public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(HumanEntity who, Inventory inventory) {
        super(who, inventory);
    }

    public HumanEntity getPlayer() {
        return getWhoClicked();
    }
}
