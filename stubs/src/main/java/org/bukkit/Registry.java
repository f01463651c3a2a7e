/* Stand-in for the Paper API: the enchantments the server knows. */
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {

    Registry<Enchantment> ENCHANTMENT = key -> key.equals(NamespacedKey.minecraft("unbreaking")) ? new Enchantment(key) : null;

    T get(NamespacedKey key);
}
