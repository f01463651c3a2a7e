/* Stand-in for the Paper API. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/**
 * Declares only a few of Bukkit's Plugin methods; the real interface also has getConfig,
 * getResource and more.
 */
public interface Plugin {
    String getName();

    Logger getLogger();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    boolean isEnabled();
}
