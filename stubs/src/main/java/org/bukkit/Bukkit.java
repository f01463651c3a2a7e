/* Stand-in for the Paper API: static access to the one running stand-in Server. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() { }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server s) {
        server = s;
    }

    public static String getName() {
        return "Stand-in";
    }

    public static String getVersion() {
        return "stand-in (MC: 1.21.4)";
    }

    public static String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    /**
     * Always false in this stub, unlike Bukkit, which reports the server's online-mode setting.
     */
    public static boolean getOnlineMode() {
        return false;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayerExact(String name) {
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Player getPlayer(UUID id) {
        return server.getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static List<World> getWorlds() {
        return List.copyOf(server.worlds.values());
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    /**
     * The style is dropped in this stub, unlike Bukkit, whose bar keeps it.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title, color);
    }

    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(size, title);
    }
}
