/* Stand-in for the Paper API: a plug-in's plugin.yml. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    /** The whole plugin.yml: main, name, version, commands, permissions, softdepend. */
    public final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        this.yaml = new Yaml().load(in);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }
}
