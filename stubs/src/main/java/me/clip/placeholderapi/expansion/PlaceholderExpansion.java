/* Stand-in for PlaceholderAPI: an expansion answers %identifier_token% through onRequest. */
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** Null leaves the token unhandled. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Files the expansion under its identifier. */
    public boolean register() {
        Bukkit.getServer().expansions.put(getIdentifier().toLowerCase(java.util.Locale.ROOT), this);
        return true;
    }
}
