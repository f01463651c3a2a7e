/* Stand-in for the Paper API. */
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no amount or durability, so every stack is one item and equality ignores count.
 */
public class ItemStack {

    private final Material type;
    ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy of the meta; null for air. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.type == type && Objects.equals(s.meta, meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, meta);
    }

    @Override
    public String toString() {
        return type + (meta == null ? "" : " " + meta);
    }
}
