/* Stand-in for the Paper API: the enchantments the server knows. */
package org.bukkit;

import java.util.Set;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {

    Registry<Enchantment> ENCHANTMENT = key -> Set.of("minecraft:unbreaking", "minecraft:mending")
            .contains(key.toString()) ? new Enchantment(key) : null;

    T get(NamespacedKey key);
}
