/*
 * Reads config.yml once into final fields, filling in defaults and clamping a few ranges. It turns
 * item and block names into Material keys that exist on the running server, warning about or
 * skipping the rest, and wraps every map unmodifiable once it is built. From that data it also
 * answers whether a world is enabled, which material a menu key uses, and how a Celsius value or
 * difference is shown. It also finds which armor material a type belongs to, in the same
 * lower-cased form as the clothing map keys.
 */
package com.garmetec.shiver;

import com.garmetec.shiver.body.BodyModel;
import com.garmetec.shiver.body.BodyState;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/** Immutable snapshot of config.yml. */
public final class Settings {

    public enum HudMode { ACTIONBAR, BOSSBAR, OFF }

    public final String language;
    public final boolean fahrenheit;

    private final String worldMode;
    private final Set<String> worlds;

    // Simulation engine
    public final int updateInterval;
    public final BodyModel model;

    // Climate
    public final double biomeScale;
    public final double biomeOffset;
    public final Map<World.Environment, Double> environment;
    public final double night;
    public final double rain;
    public final double snowstorm;
    public final double inWater;
    public final double wet;
    public final double wetSeconds;
    public final double shelter;

    // Heat sources
    public final int radius;
    public final double maxHeat;
    public final Map<Material, Double> heatBlocks;
    public final Map<Material, Double> heldItems;
    public final Map<String, Double> clothingWarmth;   // keyed by armor prefix ("leather")
    public final Map<String, Double> clothingHeat;
    public final Map<Material, Food> food;

    // Effects
    public final boolean freezeOverlay;
    /**
     * Only COLD, FREEZING and HYPOTHERMIA have entries; lookups for other states find nothing.
     */
    public final Map<BodyState, Integer> freezeTicks;
    public final boolean breath;
    public final boolean sweat;
    public final boolean blizzard;
    public final double hypothermiaDamage;
    public final double heatstrokeDamage;
    public final double damageInterval;
    public final boolean canKill;
    public final Map<BodyState, Double> hunger;
    public final boolean fireResistanceCools;

    // HUD
    public final HudMode defaultHud;
    public final boolean hudAlways;
    public final boolean notify;
    public final boolean sounds;

    // GUI
    public final boolean gui;
    private final Map<String, Material> guiItems;
    public final String clickSound;

    public record Food(double warmth, double heat, double seconds) { }

    public Settings(FileConfiguration c, Logger log) {
        this.language = c.getString("language", "en");
        // Any units value other than fahrenheit, in any letter case, leaves temperatures in
        // Celsius.
        this.fahrenheit = "fahrenheit".equalsIgnoreCase(c.getString("units", "celsius"));
        this.worldMode = c.getString("worlds.mode", "all").toLowerCase(Locale.ROOT);
        Set<String> w = new HashSet<>();
        // Names are lower-cased here and again in enabledIn, so world matching ignores case.
        for (String s : c.getStringList("worlds.list")) w.add(s.toLowerCase(Locale.ROOT));
        this.worlds = Collections.unmodifiableSet(w);

        // Never below 5: a configured 3 becomes 5.
        this.updateInterval = Math.max(5, c.getInt("update-interval", 20));
        // The ten values are passed by position, so their order must match the BodyModel
        // constructor's parameters.
        this.model = new BodyModel(
                c.getDouble("comfort.min", 8), c.getDouble("comfort.max", 30),
                c.getDouble("body.cooling-rate", 0.5), c.getDouble("body.heating-rate", 0.3),
                c.getDouble("body.recovery-rate", 1.5),
                c.getDouble("states.hypothermia", 10), c.getDouble("states.freezing", 25),
                c.getDouble("states.cold", 40), c.getDouble("states.hot", 65),
                c.getDouble("states.heatstroke", 85));

        this.biomeScale = c.getDouble("climate.biome-scale", 25);
        this.biomeOffset = c.getDouble("climate.biome-offset", -2);
        Map<World.Environment, Double> env = new EnumMap<>(World.Environment.class);
        var envs = c.getConfigurationSection("climate.environment");
        if (envs != null) for (String key : envs.getKeys(false)) {
            try {
                // Keys are upper-cased to match enum names, so nether maps to NETHER; unknown
                // names are warned about and skipped.
                env.put(World.Environment.valueOf(key.toUpperCase(Locale.ROOT)), envs.getDouble(key));
            } catch (IllegalArgumentException e) {
                log.warning("config.yml climate.environment: unknown dimension '" + key + "'");
            }
        }
        this.environment = Collections.unmodifiableMap(env);
        this.night = c.getDouble("climate.night", -6);
        this.rain = c.getDouble("climate.rain", -4);
        this.snowstorm = c.getDouble("climate.snowstorm", -10);
        this.inWater = c.getDouble("climate.in-water", -12);
        this.wet = c.getDouble("climate.wet", -6);
        this.wetSeconds = c.getDouble("climate.wet-seconds", 30);
        this.shelter = c.getDouble("climate.shelter", 4);

        // Clamped to 0..8: a configured 12 becomes 8 and -1 becomes 0.
        this.radius = Math.max(0, Math.min(8, c.getInt("heat-sources.radius", 5)));
        this.maxHeat = c.getDouble("heat-sources.max-heat", 30);
        this.heatBlocks = materials(c.getConfigurationSection("heat-sources.blocks"), "heat-sources.blocks", log);
        this.heldItems = materials(c.getConfigurationSection("heat-sources.held-items"), "heat-sources.held-items", log);
        this.clothingWarmth = prefixes(c.getConfigurationSection("clothing.warmth"));
        this.clothingHeat = prefixes(c.getConfigurationSection("clothing.heat-penalty"));
        Map<Material, Food> f = new HashMap<>();
        var foods = c.getConfigurationSection("food");
        if (foods != null) for (String key : foods.getKeys(false)) {
            // matchMaterial turns a name such as cooked_beef into a Material; unknown names give
            // null and are skipped with a warning.
            Material m = Material.matchMaterial(key);
            if (m == null) {
                log.warning("config.yml food: unknown item '" + key + "' (ignored)");
                continue;
            }
            // Missing warmth, heat or seconds read as 0.0; a food with seconds 0 still changes
            // warmth in Listeners but starts no timed heat.
            f.put(m, new Food(foods.getDouble(key + ".warmth"), foods.getDouble(key + ".heat"),
                    foods.getDouble(key + ".seconds")));
        }
        this.food = Collections.unmodifiableMap(f);

        this.freezeOverlay = c.getBoolean("effects.freeze-overlay.enabled", true);
        Map<BodyState, Integer> ticks = new EnumMap<>(BodyState.class);
        ticks.put(BodyState.COLD, c.getInt("effects.freeze-overlay.cold", 40));
        ticks.put(BodyState.FREEZING, c.getInt("effects.freeze-overlay.freezing", 100));
        ticks.put(BodyState.HYPOTHERMIA, c.getInt("effects.freeze-overlay.hypothermia", 139));
        this.freezeTicks = Collections.unmodifiableMap(ticks);
        this.breath = c.getBoolean("effects.breath-particles", true);
        this.sweat = c.getBoolean("effects.sweat-particles", true);
        this.blizzard = c.getBoolean("effects.blizzard-particles", true);
        this.hypothermiaDamage = c.getDouble("effects.damage.hypothermia", 1.0);
        this.heatstrokeDamage = c.getDouble("effects.damage.heatstroke", 1.0);
        // At least 0.5, so a configured 0 becomes 0.5.
        this.damageInterval = Math.max(0.5, c.getDouble("effects.damage.interval", 3.0));
        this.canKill = c.getBoolean("effects.damage.can-kill", true);
        Map<BodyState, Double> h = new EnumMap<>(BodyState.class);
        // Every state gets an entry, 0.0 when unset, so lookups in hunger never return null.
        for (BodyState s : BodyState.values()) {
            h.put(s, c.getDouble("effects.hunger." + s.key(), 0.0));
        }
        this.hunger = Collections.unmodifiableMap(h);
        this.fireResistanceCools = c.getBoolean("effects.fire-resistance-cools", true);

        this.defaultHud = hud(c.getString("hud.default", "actionbar"), HudMode.ACTIONBAR);
        // Only the value always turns this on; anything else, including the default, leaves it
        // off.
        this.hudAlways = "always".equalsIgnoreCase(c.getString("hud.show", "uncomfortable"));
        this.notify = c.getBoolean("notify-state-change", true);
        this.sounds = c.getBoolean("sounds", true);

        this.gui = c.getBoolean("gui.enabled", true);
        Map<String, Material> items = new HashMap<>();
        var itemSection = c.getConfigurationSection("gui.items");
        // getKeys(true) also walks nested sections; the sections themselves are skipped, so only
        // leaf keys are kept, in dotted form such as a.b for a nested entry.
        if (itemSection != null) for (String key : itemSection.getKeys(true)) {
            if (itemSection.isConfigurationSection(key)) continue;
            String name = itemSection.getString(key);
            Material m = name == null ? null : Material.matchMaterial(name);
            // Names that match no material, or materials with no item form, are rejected.
            if (m == null || !m.isItem()) {
                // Left out of the map: guiItem() falls back to PAPER for it
                log.warning("config.yml gui.items." + key + ": '" + name + "' is not an item on this version");
            } else items.put(key, m);
        }
        this.guiItems = Collections.unmodifiableMap(items);
        String sound = c.getString("gui.click-sound");
        // A missing click sound becomes the empty string rather than null.
        this.clickSound = sound == null ? "" : sound;
    }

    /**
     * Keys that were absent or rejected at load time fall back to PAPER.
     */
    public Material guiItem(String key) {
        return guiItems.getOrDefault(key, Material.PAPER);
    }

    public Map<String, Material> guiItems() {
        return guiItems;
    }

    public boolean enabledIn(World world) {
        String name = world.getName().toLowerCase(Locale.ROOT);
        // Any mode other than whitelist or blacklist, including the default all, enables every
        // world.
        return switch (worldMode) {
            case "whitelist" -> worlds.contains(name);
            case "blacklist" -> !worlds.contains(name);
            default -> true;
        };
    }

    /**
     * Case-insensitive, so bossbar gives BOSSBAR; null or an unknown name gives the fallback.
     */
    public static HudMode hud(String value, HudMode fallback) {
        if (value == null) return fallback;
        try {
            return HudMode.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public double display(double celsius) {
        // 20 °C shows as 20 * 9 / 5 + 32 = 68 °F.
        return fahrenheit ? celsius * 9 / 5 + 32 : celsius;
    }

    public double displayDelta(double celsius) {
        // A difference has no offset, so a 10 °C change shows as 18 °F.
        return fahrenheit ? celsius * 9 / 5 : celsius;
    }

    private static Map<Material, Double> materials(ConfigurationSection section, String path, Logger log) {
        Map<Material, Double> out = new HashMap<>();
        // An absent section yields an empty map, not null.
        if (section == null) return Collections.unmodifiableMap(out);
        for (String key : section.getKeys(false)) {
            Material m = Material.matchMaterial(key);
            if (m == null) {
                // Not an error: materials differ across server versions, so unknown ones are skipped
                log.fine("config.yml " + path + ": '" + key + "' does not exist on this version (ignored)");
                continue;
            }
            // The number is stored as given, with no range check.
            out.put(m, section.getDouble(key));
        }
        return Collections.unmodifiableMap(out);
    }

    private static Map<String, Double> prefixes(ConfigurationSection section) {
        Map<String, Double> out = new HashMap<>();
        if (section != null) for (String key : section.getKeys(false)) {
            // Keys are lower-cased so they match what armorPrefix returns.
            out.put(key.toLowerCase(Locale.ROOT), section.getDouble(key));
        }
        return Collections.unmodifiableMap(out);
    }

    /** "leather" from LEATHER_CHESTPLATE, null for non-armor types. */
    public static String armorPrefix(Material type) {
        String n = type.name();
        // DIAMOND_BOOTS ends with _BOOTS and yields diamond; any name with one of these suffixes
        // counts.
        for (String slot : List.of("_HELMET", "_CHESTPLATE", "_LEGGINGS", "_BOOTS")) {
            if (n.endsWith(slot)) return n.substring(0, n.length() - slot.length()).toLowerCase(Locale.ROOT);
        }
        return null;
    }
}
