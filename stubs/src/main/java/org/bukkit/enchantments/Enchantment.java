/* Stand-in for the Paper API. */
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public record Enchantment(NamespacedKey key) { }
