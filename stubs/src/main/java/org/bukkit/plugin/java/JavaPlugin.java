/*
 * Stand-in for the Paper API: a plug-in's main class. The stand-in server creates it, calls init
 * with its plugin.yml, data folder and class loader, then onEnable.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;
    private boolean enabled;

    public void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (isLoggable(r)) server.print("[" + r.getLevel() + "] [" + getName() + "] " + r.getMessage()
                        + (r.getThrown() == null ? "" : " " + r.getThrown()));
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
    }

    public void onEnable() { }

    public void onDisable() { }

    /** The server calls onEnable or onDisable. */
    public void setEnabled(boolean enabled) {
        // Calls onEnable or onDisable on every call, even when the state is unchanged; Bukkit only
        // acts when the state changes.
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        // Returns any plug-in's command of that name; Bukkit gives null for a command that another
        // plug-in owns.
        return server.commands.get(name);
    }

    /** A file of the plug-in's jar, or null. */
    public InputStream getResource(String path) {
        URL url = loader == null ? null : loader.findResource(path);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        File to = new File(dataFolder, path);
        // An existing file is skipped silently; Bukkit logs a warning that it already exists.
        if (to.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            to.getParentFile().mkdirs();
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + path + ": " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** plugins/NAME/config.yml, with the jar's config.yml as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream in = getResource("config.yml")) {
            if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            logger.severe("Could not read the default config.yml: " + e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
