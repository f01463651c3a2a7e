/* Stand-in for the Paper API: a player's stored values, kept while the server runs. */
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
        Object v = values.get(key);
        return type.type().isInstance(v) ? type.type().cast(v) : null;
    }

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key, value);
    }
}
