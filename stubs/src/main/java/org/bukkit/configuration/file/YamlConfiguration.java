/* Stand-in for the Paper API: YAML read with org.yaml:snakeyaml; keys are kept as text. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** Empty when the file is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader r = Files.newBufferedReader(file.toPath())) {
            // Malformed YAML throws here; Bukkit logs it and returns an empty configuration.
            return loadConfiguration(r);
        } catch (IOException e) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return new YamlConfiguration(text(new Yaml().load(reader)));
    }

    private static Map<String, Object> text(Object node) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (node instanceof Map<?, ?> m) {
            for (var e : m.entrySet()) {
                out.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? text(e.getValue()) : e.getValue());
            }
        }
        return out;
    }
}
