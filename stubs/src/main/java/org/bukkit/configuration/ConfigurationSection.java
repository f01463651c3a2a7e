/*
 * Stand-in for the Paper API: a tree of YAML values read by dotted path, with an optional
 * section of defaults that answers the paths this one lacks.
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> map;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    public Object get(String path) {
        Object v = map;
        for (String part : path.split("\\.")) v = v instanceof Map<?, ?> m ? m.get(part) : null;
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> m = map;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = m.get(parts[i]);
            if (!(next instanceof Map)) m.put(parts[i], next = new LinkedHashMap<String, Object>());
            m = (Map<String, Object>) next;
        }
        m.put(parts[parts.length - 1], value);
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new ConfigurationSection(new LinkedHashMap<>());
        defaults.set(path, value);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        if (!(get(path) instanceof Map<?, ?> m)) return null;
        ConfigurationSection s = new ConfigurationSection((Map<String, Object>) m);
        if (defaults != null) s.defaults = defaults.getConfigurationSection(path);
        return s;
    }

    /** This section's keys and its defaults'; deep adds nested paths in dotted form. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect(map, "", deep, keys);
        // Defaults are added on every call here, where Bukkit adds them only when copyDefaults is
        // on.
        if (defaults != null) keys.addAll(defaults.getKeys(deep));
        return keys;
    }

    private static void collect(Map<?, ?> m, String prefix, boolean deep, Set<String> keys) {
        for (var e : m.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof Map<?, ?> sub) collect(sub, prefix + e.getKey() + ".", true, keys);
        }
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object v = get(path);
        // A section yields the default here, where Bukkit returns the section's toString text.
        return v == null || v instanceof Map ? def : v.toString();
    }

    public List<String> getStringList(String path) {
        // Every element becomes text here, null as "null"; Bukkit keeps only strings and primitive
        // wrappers.
        return get(path) instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }
}
