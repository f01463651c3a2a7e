/* Stand-in for the Paper API: an item's name, lore, flags and enchantments. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {

    private String name = "";
    private List<String> lore = new ArrayList<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String name) {
        this.name = name == null ? "" : name;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
    }

    public void addItemFlags(ItemFlag... add) {
        flags.addAll(List.of(add));
    }

    /**
     * Stores any level whatever the third argument says; Bukkit refuses a level outside the
     * enchantment's range unless that argument is true.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        ItemMeta m = new ItemMeta();
        m.name = name;
        m.lore = new ArrayList<>(lore);
        m.flags = EnumSet.copyOf(flags);
        m.enchants = new LinkedHashMap<>(enchants);
        return m;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.name.equals(name) && m.lore.equals(lore) && m.flags.equals(flags)
                && m.enchants.equals(enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, lore, flags, enchants);
    }

    /** "name" | lore | lore, and (glint) where enchanted. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("\"" + name + "\"");
        for (String line : lore) s.append(" | ").append(line);
        return s + (enchants.isEmpty() ? "" : " (glint)");
    }
}
