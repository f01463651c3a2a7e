/* Stand-in for the Paper API. */
package org.bukkit.persistence;

/**
 * Holds one Java class for both stored and returned values, unlike Bukkit's interface, which
 * converts between a primitive and a complex type.
 */
public record PersistentDataType<Z>(Class<Z> type) {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Double> DOUBLE = new PersistentDataType<>(Double.class);
}
