/*
 * The stand-in server's console: loads plug-in jars (or class folders) by their plugin.yml, enables
 * them, then reads one line at a time and does what the game and its players would (see the
 * README for the verbs). Started with --folia, Folia's marker class is visible to the plug-ins.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

public final class Main {

    private static final String FOLIA_MARKER = "io.papermc.paper.threadedregions.RegionizedServer";
    private static final Pattern PLACEHOLDER = Pattern.compile("%([a-zA-Z0-9]+)_([^%]+)%");

    /** Loads a plug-in's own classes first; hides Folia's marker outside Folia mode. */
    private static final class PluginLoader extends URLClassLoader {
        private final boolean folia;

        PluginLoader(URL url, boolean folia) {
            super(new URL[]{url}, Main.class.getClassLoader());
            this.folia = folia;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!folia && name.equals(FOLIA_MARKER)) throw new ClassNotFoundException(name);
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                // The plug-in's own URL is searched before the parent, so a class it bundles
                // shadows the server's; Bukkit's loader asks the parent first.
                try {
                    return findClass(name);
                } catch (ClassNotFoundException e) {
                    return getParent().loadClass(name);
                }
            }
        }
    }

    public final Server server;
    private final CommandSender console = new ConsoleCommandSender();

    public Main(File root, PrintStream out, boolean folia) {
        this.server = new Server(root, out, folia);
        JavaPlugin papi = new JavaPlugin() { };
        papi.init(server, description("name: PlaceholderAPI\nversion: stand-in"), new File(root, "plugins/PlaceholderAPI"), null);
        server.getPluginManager().plugins.add(papi);
    }

    private static PluginDescriptionFile description(String yaml) {
        return new PluginDescriptionFile(new java.io.ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Usage: [--folia] PLUGIN.jar... ; console lines on standard input. */
    public static void main(String[] args) throws IOException {
        List<String> jars = new ArrayList<>(Arrays.asList(args));
        Main main = new Main(new File("."), System.out, jars.remove("--folia"));
        for (String jar : jars) main.load(new File(jar));
        main.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) if (!main.line(line)) break;
        main.stop();
    }

    /** Reads the jar's plugin.yml, creates its main class and files its commands and permissions. */
    @SuppressWarnings("unchecked")
    public void load(File jar) throws IOException {
        PluginLoader loader = new PluginLoader(jar.toURI().toURL(), server.folia);
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException(jar + " has no plugin.yml");
        PluginDescriptionFile d;
        try (InputStream in = yml.openStream()) {
            d = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName((String) d.yaml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create the main class of " + jar, e);
        }
        plugin.init(server, d, new File(server.root, "plugins/" + d.getName()), loader);
        var commands = (Map<String, Map<String, Object>>) d.yaml.getOrDefault("commands", Map.of());
        // A command without usage gets the text "null" as its usage; in Bukkit the usage defaults
        // to a slash and the command name.
        commands.forEach((name, c) -> server.commands.put(name, new PluginCommand(String.valueOf(c.get("usage")))));
        var permissions = (Map<String, Map<String, Object>>) d.yaml.getOrDefault("permissions", Map.of());
        // Only each permission's default is kept and its children are dropped, so unlike Bukkit,
        // setting a parent permission grants none of its children.
        permissions.forEach((name, p) -> server.permissionDefaults.put(name, String.valueOf(p.getOrDefault("default", "op"))));
        server.getPluginManager().plugins.add(plugin);
    }

    /** Enables the loaded plug-ins. The host opts out of bStats, so nothing is sent from here. */
    public void enable() throws IOException {
        File bStats = new File(server.root, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\nserverUuid: 00000000-0000-0000-0000-000000000000\n");
        }
        // Plug-ins are enabled in load order, PlaceholderAPI first; depend and softdepend are not
        // used to order them as Bukkit does.
        for (Plugin p : server.getPluginManager().plugins) {
            try {
                ((JavaPlugin) p).setEnabled(true);
            } catch (Throwable t) {
                p.getLogger().severe("Error enabling " + p.getName() + ": " + t);
            }
        }
    }

    public void stop() {
        // Disables in load order, where Bukkit disables plug-ins in reverse.
        for (Plugin p : server.getPluginManager().plugins) ((JavaPlugin) p).setEnabled(false);
        server.print("[INFO] [Server] stopped");
    }

    /** Does one console line; false after stop. Every line but tick takes one game tick. */
    public boolean line(String line) {
        int hash = line.indexOf('#');
        String text = (hash < 0 ? line : line.substring(0, hash)).stripLeading();
        if (text.isBlank()) return true;
        String[] a = text.split(" +", -1);
        try {
            if (!verb(a, text)) return false;
        } catch (RuntimeException e) {
            server.print("[error] " + e.getMessage());
        }
        if (!a[0].equals("tick")) server.tick();
        return true;
    }

    private boolean verb(String[] a, String text) {
        String rest = a.length > 2 ? text.split(" +", 3)[2].trim() : "";
        switch (a[0]) {
            case "stop" -> { return false; }
            case "join" -> {
                Player p = server.players.computeIfAbsent(a[1], n -> new Player(n, server.worlds.get("world").getSpawnLocation()));
                p.online = true;
                server.getPluginManager().callEvent(new PlayerJoinEvent(p));
            }
            case "quit" -> {
                Player p = player(a[1]);
                p.closeInventory();
                server.getPluginManager().callEvent(new PlayerQuitEvent(p));
                p.online = false;
            }
            case "op" -> player(a[1]).op = true;
            case "perm" -> player(a[1]).setPermission(a[2], Boolean.parseBoolean(a[3]));
            case "as" -> dispatch(player(a[1]), rest);
            case "tab" -> {
                CommandSender who = a[1].equals("console") ? console : player(a[1]);
                PluginCommand c = command(a[2]);
                server.print("[tab] " + String.join(", ", c.tabComplete(who, a[2], Arrays.copyOfRange(a, 3, a.length))));
            }
            case "tick" -> {
                for (int i = Integer.parseInt(a[1].trim()); i > 0; i--) server.tick();
            }
            case "sleep" -> {
                try {
                    Thread.sleep(Long.parseLong(a[1].trim()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "time" -> world(a[1]).setTime(Long.parseLong(a[2]));
            case "weather" -> world(a[1]).setStorm(a[2].equals("storm"));
            case "biome" -> world(a[1]).biomeTemperature = Double.parseDouble(a[2]);
            case "setblock" -> world(a[1]).setBlock(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]),
                    material(a[5]), a.length < 7 || !a[6].equals("unlit"));
            case "tp" -> player(a[1]).teleport(new Location(world(a[2]), Double.parseDouble(a[3]),
                    Double.parseDouble(a[4]), Double.parseDouble(a[5])));
            case "water" -> player(a[1]).inWater = a[2].equals("on");
            case "hold" -> {
                ItemStack item = new ItemStack(a[2].equals("none") ? Material.AIR : material(a[2]));
                if (a.length > 3 && a[3].equals("off")) player(a[1]).getInventory().offHand = item;
                else player(a[1]).getInventory().mainHand = item;
            }
            case "wear" -> {
                ItemStack[] armor = player(a[1]).getInventory().armor;
                for (int i = 2; i < a.length; i++) {
                    if (a[i].equals("none")) { Arrays.fill(armor, null); continue; }
                    Material m = material(a[i]);
                    List<String> slots = List.of("_BOOTS", "_LEGGINGS", "_CHESTPLATE", "_HELMET");
                    int slot = slots.indexOf(slots.stream().filter(m.name()::endsWith).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException(m + " is not armour")));
                    armor[slot] = new ItemStack(m);
                }
            }
            case "effect" -> {
                PotionEffectType type = PotionEffectType.valueOf(a[2].toUpperCase(Locale.ROOT));
                if (a[3].equals("on")) player(a[1]).effects.add(type);
                else player(a[1]).effects.remove(type);
            }
            case "gamemode" -> player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
            // Only the event fires: nothing is eaten, and cancelling it changes nothing about the
            // player.
            case "eat" -> server.getPluginManager().callEvent(new PlayerItemConsumeEvent(player(a[1]), new ItemStack(material(a[2]))));
            case "kill" -> player(a[1]).die(a[1] + " was slain");
            case "respawn" -> player(a[1]).respawn();
            case "click" -> {
                Player p = player(a[1]);
                Inventory menu = menu(p);
                InventoryClickEvent e = new InventoryClickEvent(p, menu,
                        a.length > 3 && a[3].equals("own") ? p.getInventory() : menu, Integer.parseInt(a[2]));
                server.getPluginManager().callEvent(e);
                server.print("[click " + p.getName() + "] " + (e.isCancelled() ? "cancelled" : "allowed"));
            }
            case "drag" -> {
                Player p = player(a[1]);
                InventoryDragEvent e = new InventoryDragEvent(p, menu(p));
                server.getPluginManager().callEvent(e);
                server.print("[drag " + p.getName() + "] " + (e.isCancelled() ? "cancelled" : "allowed"));
            }
            case "close" -> player(a[1]).closeInventory();
            case "menu" -> menu(player(a[1])).print(a[1]);
            case "status" -> status(player(a[1]));
            case "papi" -> server.print("[papi " + a[1] + "] " + placeholders(player(a[1]), rest));
            default -> dispatch(console, text.trim());
        }
        return true;
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" +");
        PluginCommand c = command(words[0]);
        try {
            if (!c.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(c.getUsage().replace("<command>", words[0]));
            }
        } catch (RuntimeException e) {
            // The sender is told nothing; Bukkit tells the sender that an internal error occurred.
            server.print("[SEVERE] [Server] Unhandled exception executing " + line + ": " + e);
        }
    }

    private String placeholders(Player p, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion ex = server.expansions.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = ex == null ? null : ex.onRequest(p, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }

    private void status(Player p) {
        var inv = p.getInventory();
        List<String> armor = Arrays.stream(inv.armor).filter(i -> i != null).map(i -> i.getType().name()).toList();
        server.print(String.format(Locale.ROOT, "[status %s] health %.1f exhaustion %.2f freeze %d/%d mode %s%s at %s"
                        + " water %s hands %s %s armour %s effects %s", p.getName(), p.getHealth(), p.getExhaustion(),
                p.getFreezeTicks(), p.getMaxFreezeTicks(), p.getGameMode(), p.isDead() ? " dead" : "", p.getLocation(),
                p.isInWater(), inv.mainHand.getType(), inv.offHand.getType(), armor, p.effects));
    }

    private Player player(String name) {
        Player p = server.players.get(name);
        if (p == null || !p.isOnline()) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private World world(String name) {
        World w = server.worlds.get(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("no material " + name);
        return m;
    }

    private PluginCommand command(String label) {
        // Only the bare names from plugin.yml are known; aliases and the plugin:command form,
        // which Bukkit accepts, give Unknown command here.
        PluginCommand c = server.commands.get(label.toLowerCase(Locale.ROOT));
        if (c == null) throw new IllegalArgumentException("Unknown command: " + label);
        return c;
    }

    private static Inventory menu(Player p) {
        if (p.getOpenInventory() == null) throw new IllegalArgumentException(p.getName() + " has no menu open");
        return p.getOpenInventory();
    }
}
