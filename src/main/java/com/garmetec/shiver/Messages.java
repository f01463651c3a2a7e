/*
 * Player-facing text. Copies the bundled lang/<language>.yml into the data folder when absent and
 * reads that file, with the bundled en.yml as defaults for any key it lacks. A language with
 * neither a bundled nor an on-disk file falls back to en with a warning. Text is looked up by
 * dotted key, {name} placeholders are filled in and & and &#rrggbb colour codes are turned into
 * section-sign codes. A missing key comes back as the key itself.
 */
package com.garmetec.shiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public final class Messages {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    /** Only read after the constructor, so it is shared by all threads without locking. */
    private final YamlConfiguration config;

    public Messages(Shiver plugin, String language) {
        File file = prepare(plugin, language);
        if (file == null) {
            plugin.getLogger().warning("No language file for '" + language + "', using en");
            file = prepare(plugin, "en");
        }
        this.config = YamlConfiguration.loadConfiguration(file);
        try (InputStream in = plugin.getResource("lang/en.yml")) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not read bundled lang/en.yml: " + e.getMessage());
        }
    }

    /** The on-disk file for lang, copied from the bundled one when absent; null when neither exists. */
    private static File prepare(Shiver plugin, String lang) {
        String path = "lang/" + lang + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            try (InputStream in = plugin.getResource(path)) {
                if (in != null) plugin.saveResource(path, false);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not read bundled " + path + ": " + e.getMessage());
            }
        }
        return file.exists() ? file : null;
    }

    public String get(String key, Object... pairs) {
        return config.isString(key) ? format(config.getString(key), pairs) : key;
    }

    public List<String> list(String key, Object... pairs) {
        if (config.isString(key)) return List.of(format(config.getString(key), pairs));
        if (!config.isList(key)) return List.of(key);
        List<String> lines = new ArrayList<>();
        for (String line : config.getStringList(key)) lines.add(format(line, pairs));
        return lines;
    }

    /**
     * Colours the template before filling in values, so a & in a player name stays literal; values
     * that are themselves messages arrive already coloured.
     */
    private static String format(String text, Object... pairs) {
        String out = color(text);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            out = out.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        }
        return out;
    }

    public static String color(String text) {
        if (text == null) return "";
        Matcher m = HEX.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(ChatColor.of("#" + m.group(1)).toString()));
        }
        m.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }
}
