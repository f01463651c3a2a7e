/* Stand-in for the Paper API: a configuration that is saved to a YAML file with org.yaml:snakeyaml. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public FileConfiguration(Map<String, Object> map) {
        super(map);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Writes the values, and the defaults for the paths this file lacks. */
    public void save(File file) throws IOException {
        FileConfiguration out = new FileConfiguration(new LinkedHashMap<>());
        for (String key : getKeys(true)) if (!isConfigurationSection(key)) out.set(key, get(key));
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), header + new Yaml(o).dump(out.map));
    }
}
