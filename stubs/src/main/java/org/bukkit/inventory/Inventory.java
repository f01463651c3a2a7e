/* Stand-in for the Paper API: a menu of item slots, printed when it is opened. */
package org.bukkit.inventory;

import org.bukkit.Bukkit;

public class Inventory {

    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** The title, then a line for every slot that holds a named item (not the blank filler). */
    public void print(String viewer) {
        Bukkit.getServer().print("[menu " + viewer + "] " + title);
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null || items[slot].meta == null || items[slot].meta.getDisplayName().isBlank()) continue;
            Bukkit.getServer().print("  slot " + slot + " " + items[slot]);
        }
    }
}
