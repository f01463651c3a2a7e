/* Stand-in for the Paper API. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * No character checks, unlike Bukkit, which throws.
 */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }
}
