/* Stand-in for the Paper API: a player's hands and armour. */
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    public ItemStack mainHand = new ItemStack(Material.AIR), offHand = new ItemStack(Material.AIR);
    /** Boots, leggings, chestplate, helmet; null where nothing is worn. */
    public final ItemStack[] armor = new ItemStack[4];

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOf(armor, 4);
    }
}
