/*
 * Answers PlaceholderAPI requests under the "shiver" identifier by looking up the player's Body in
 * the plugin's body registry and rendering one field for the requested token. An empty string
 * means there is no player or no tracked body, while null for an unknown token lets PlaceholderAPI
 * treat it as unhandled.
 */
package com.garmetec.shiver.hook;

import com.garmetec.shiver.Shiver;
import com.garmetec.shiver.body.Body;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/** Placeholders, all "%shiver_<token>%". */
public final class Placeholders extends PlaceholderExpansion {

    private final Shiver plugin;

    public Placeholders(Shiver plugin) { this.plugin = plugin; }

    @Override
    public String getIdentifier() { return "shiver"; }

    @Override
    public String getAuthor() { return "Frostpine Works"; }

    @Override
    public String getVersion() { return plugin.getDescription().getVersion(); }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer offline, String params) {
        if (offline == null) return "";
        Body body = plugin.bodies().get(offline.getUniqueId());
        if (body == null) return "";

        // The state key doubles as the suffix of message keys, e.g. "state." + key, "color." + key
        // and "icon." + key.
        String state = body.state.key();
        // Locale.ROOT keeps token matching independent of the server's default locale.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "temperature" -> plugin.format(body.reading.feels());
            // Rounds the display-converted feel temperature to a whole number, e.g. 21.6 becomes
            // "22", with no unit formatting.
            case "temperature_raw" -> String.valueOf(Math.round(plugin.settings().display(body.reading.feels())));
            case "warmth" -> String.valueOf(Math.round(body.warmth));
            case "state" -> plugin.messages().get("state." + state);
            case "state_raw" -> state;
            case "color" -> plugin.messages().get("color." + state);
            case "icon" -> plugin.messages().get("icon." + state);
            case "bar" -> plugin.bodies().bar(body);
            default -> null;
        };
    }
}
