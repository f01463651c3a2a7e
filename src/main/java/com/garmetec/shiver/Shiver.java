/*
 * Plugin entry point. On enable it builds the task helper, climate, settings, messages, bodies and
 * menus, then wires the listeners and the shiver command, registers placeholders when available
 * and starts metrics. On disable it closes menus and stops bodies. Other classes reach these
 * shared services through the accessor methods, and load() can be called again to replace settings
 * and messages.
 */
package com.garmetec.shiver;

import com.garmetec.shiver.body.Bodies;
import com.garmetec.shiver.climate.Climate;
import com.garmetec.shiver.gui.Menus;
import com.garmetec.shiver.hook.Placeholders;
import com.garmetec.shiver.libs.bstats.bukkit.Metrics;
import com.garmetec.shiver.libs.bstats.charts.SimplePie;
import com.garmetec.shiver.platform.Tasks;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Shiver extends JavaPlugin {

    private static final int BSTATS_ID = 35809;

    /**
     * volatile because load() can swap these references after startup, and readers on other
     * threads must see the new ones.
     */
    private volatile Settings settings;
    private volatile Messages messages;
    private Tasks tasks;
    private Climate climate;
    private Bodies bodies;
    private Metrics metrics;
    private Menus menus;

    @Override
    public void onEnable() {
        this.tasks = new Tasks(this);
        this.climate = new Climate(tasks);
        // load() runs before Bodies and Menus are created, so settings() and messages() already
        // return values when those constructors run.
        load();
        this.bodies = new Bodies(this);
        this.menus = new Menus(this);

        getServer().getPluginManager().registerEvents(new Listeners(this), this);
        getServer().getPluginManager().registerEvents(menus, this);
        var command = new ShiverCommand(this);
        PluginCommand pc = getCommand("shiver");
        // getCommand returns null when plugin.yml declares no such command; the command is then
        // left unwired.
        if (pc != null) {
            pc.setExecutor(command);
            pc.setTabCompleter(command);
        }
        // Picks up players already online when the plugin is enabled; skipped on Folia
        if (!Tasks.folia()) {
            for (Player p : Bukkit.getOnlinePlayers()) bodies.join(p);
        }

        // Optional. The class touches the PlaceholderAPI API, so it must only load when it is
        // actually present: otherwise Java fails on the missing referenced class
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new Placeholders(this).register();
            getLogger().info("PlaceholderAPI found: %shiver_*% placeholders registered");
        }

        startMetrics();
        getLogger().info("Shiver " + getDescription().getVersion()
                + " enabled on " + (Tasks.folia() ? "Folia" : Bukkit.getName())
                + " " + Bukkit.getBukkitVersion());
    }

    @Override
    public void onDisable() {
        // Open menus are closed before the bodies are stopped
        if (menus != null && !Tasks.folia()) menus.closeAll();
        // These null checks cover a disable reached before onEnable assigned the fields.
        if (bodies != null) bodies.stopAll();
        if (metrics != null) metrics.shutdown();
    }

    /** Anonymous stats on bStats. Disabled by the "shiver.metrics=false" system property. */
    private void startMetrics() {
        // Only the exact string false disables metrics; FALSE or a missing property leaves them
        // on.
        if ("false".equals(System.getProperty("shiver.metrics"))) return;
        metrics = new Metrics(this, BSTATS_ID);
        // The suppliers read the settings field each time they are called, so after load() they
        // report the new values.
        metrics.addCustomChart(new SimplePie("units", () -> settings.fahrenheit ? "fahrenheit" : "celsius"));
        metrics.addCustomChart(new SimplePie("default_hud",
                () -> settings.defaultHud.name().toLowerCase(Locale.ROOT)));
        metrics.addCustomChart(new SimplePie("language", () -> settings.language));
        metrics.addCustomChart(new SimplePie("menu", () -> settings.gui ? "enabled" : "disabled"));
    }

    public void load() {
        // Writes the bundled config only if none exists, then rereads it from disk so Settings
        // sees the current file.
        saveDefaultConfig();
        reloadConfig();
        getConfig().options().copyDefaults(true);
        this.settings = new Settings(getConfig(), getLogger());
        this.messages = new Messages(this, settings.language);
    }

    public Settings settings() {
        return settings;
    }

    public Messages messages() {
        return messages;
    }

    public Tasks tasks() {
        return tasks;
    }

    public Climate climate() {
        return climate;
    }

    public Bodies bodies() {
        return bodies;
    }

    public Menus menus() {
        return menus;
    }

    /** Formats Celsius in the configured unit. */
    public String format(double celsius) {
        // 21.6 °C in Fahrenheit is 70.88, which rounds to 71°F.
        return String.format(Locale.ROOT, "%d°%s",
                Math.round(settings.display(celsius)), settings.fahrenheit ? "F" : "C");
    }

    /** Formats a temperature delta in the configured unit. */
    public String formatDelta(double celsius) {
        long v = Math.round(settings.displayDelta(celsius));
        // Only non-negative values get a plus sign and negatives carry their own minus, so -2.4
        // gives -2° and 0.3 gives +0°.
        return (v >= 0 ? "+" : "") + v + "°";
    }
}
