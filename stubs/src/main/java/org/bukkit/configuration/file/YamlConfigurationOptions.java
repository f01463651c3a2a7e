/* Stand-in for the Paper API. */
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    String header;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    /**
     * Ignored here; Bukkit stores the flag.
     */
    public YamlConfigurationOptions copyDefaults(boolean copy) {
        return this;
    }
}
