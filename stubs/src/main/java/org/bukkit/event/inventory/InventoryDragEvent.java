/* Stand-in for the Paper API. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

/**
 * Carries no slots or dragged items.
 */
public class InventoryDragEvent extends InventoryEvent {

    public InventoryDragEvent(HumanEntity who, Inventory inventory) {
        super(who, inventory);
    }
}
