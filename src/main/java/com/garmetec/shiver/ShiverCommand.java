/*
 * Handles the /shiver command and its tab completion. The first argument picks a subcommand,
 * lowercased, and defaults to the menu. Each branch checks the sender's type and permission before
 * it touches the player's Body, which it fetches from the plugin's body registry and which may be
 * missing. All output goes through the plugin's message keys, and the text report built in info is
 * the fallback whenever a menu cannot be opened.
 */
package com.garmetec.shiver;

import com.garmetec.shiver.body.Body;
import com.garmetec.shiver.body.BodyModel;
import com.garmetec.shiver.climate.Reading;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class ShiverCommand implements CommandExecutor, TabCompleter {

    private final Shiver plugin;

    ShiverCommand(Shiver plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Messages m = plugin.messages();
        String sub = args.length == 0 ? "menu" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "menu" -> {
                if (!(sender instanceof Player p)) { sender.sendMessage(m.get("command.help")); return true; }
                if (!sender.hasPermission("shiver.use")) return deny(sender);
                // Opens the menu with the sender viewing themselves; when the GUI setting is off
                // or open returns false, the text report is sent instead.
                if (!(plugin.settings().gui && plugin.menus().open(p, p))) info(sender, p);
            }
            case "info" -> {
                if (!(sender instanceof Player p)) { sender.sendMessage(m.get("command.help")); return true; }
                if (!sender.hasPermission("shiver.use")) return deny(sender);
                info(sender, p);
            }
            case "check" -> {
                if (!sender.hasPermission("shiver.admin")) return deny(sender);
                // Needs a name argument; without one, or if no online player has exactly that
                // name, the not-found message is sent.
                Player t = args.length > 1 ? Bukkit.getPlayerExact(args[1]) : null;
                if (t == null) { sender.sendMessage(m.get("command.player-not-found")); return true; }
                // Only a player can be shown the menu for t; the console, or a failed open, gets
                // the text report.
                if (sender instanceof Player p && plugin.settings().gui && plugin.menus().open(p, t)) return true;
                info(sender, t);
            }
            case "hud" -> {
                // Non-players get no reply at all.
                if (!(sender instanceof Player p)) return true;
                if (!sender.hasPermission("shiver.hud")) return deny(sender);
                Body body = plugin.bodies().get(p.getUniqueId());
                if (body == null) return true;
                // An explicit argument is parsed, and a null result means it was not recognised
                // and is answered with the usage text; without an argument the mode advances by
                // ordinal and wraps, so the last mode goes back to the first.
                Settings.HudMode mode = args.length > 1
                        ? Settings.hud(args[1], null)
                        : Settings.HudMode.values()[(body.hud.ordinal() + 1) % Settings.HudMode.values().length];
                if (mode == null) { sender.sendMessage(m.get("command.hud-usage")); return true; }
                plugin.bodies().setHud(p, mode);
                sender.sendMessage(m.get("command.hud-set", "mode",
                        m.get("hud.mode." + mode.name().toLowerCase(Locale.ROOT))));
            }
            case "reload" -> {
                if (!sender.hasPermission("shiver.admin")) return deny(sender);
                plugin.load();
                sender.sendMessage(plugin.messages().get("command.reloaded"));
            }
            case "set" -> {
                if (!sender.hasPermission("shiver.admin")) return deny(sender);
                // Both a name and a value are required; with fewer than three arguments the usage
                // text is sent, otherwise a missing player or Body gets the not-found text.
                Player t = args.length > 2 ? Bukkit.getPlayerExact(args[1]) : null;
                Body body = t == null ? null : plugin.bodies().get(t.getUniqueId());
                if (body == null) {
                    sender.sendMessage(m.get(args.length > 2 ? "command.player-not-found" : "command.set-usage"));
                    return true;
                }
                double warmth;
                try {
                    // The value is clamped to 0..100, so 150 becomes 100 and -5 becomes 0, and NaN
                    // gets the usage text; the state, HUD and boss bar follow on the body's next
                    // update, not here.
                    warmth = BodyModel.clamp(Double.parseDouble(args[2]));
                    if (Double.isNaN(warmth)) throw new NumberFormatException(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(m.get("command.set-usage"));
                    return true;
                }
                body.warmth = warmth;
                sender.sendMessage(m.get("command.set", "player", t.getName(), "warmth", Math.round(warmth)));
            }
            case "selftest" -> {
                // Only the server console may run it; any other sender gets the no-permission
                // message.
                if (!(sender instanceof ConsoleCommandSender)) return deny(sender);
                new SelfTest(plugin).run(sender);
            }
            default -> sender.sendMessage(m.get("command.help"));
        }
        return true;
    }

    private void info(CommandSender to, Player player) {
        Messages m = plugin.messages();
        Body body = plugin.bodies().get(player.getUniqueId());
        // Players without a Body get no reply.
        if (body == null) return;
        Reading r = body.reading;
        to.sendMessage(m.get("info.header",
                "player", player.getName(),
                "icon", m.get("icon." + body.state.key()),
                "color", m.get("color." + body.state.key()),
                "temp", plugin.format(r.feels()),
                "state", m.get("state." + body.state.key())));
        // Inactive bodies show only the header and the inactive notice, since their reading is not
        // refreshed while they are inactive.
        if (!body.active) { to.sendMessage(m.get("info.inactive")); return; }
        for (Reading.Factor f : r.factors()) {
            // The biome factor is shown as an absolute temperature and every other factor as a
            // change; a value of exactly 0 takes the warm colour.
            String value = f.key().equals("biome") ? plugin.format(f.value()) : plugin.formatDelta(f.value());
            to.sendMessage(m.get("info.line",
                    "factor", m.get("info.factor." + f.key()),
                    "value", value,
                    "sign", f.value() >= 0 ? m.get("info.warm-color") : m.get("info.cold-color")));
        }
        to.sendMessage(m.get("info.warmth", "bar", plugin.bodies().bar(body), "warmth", Math.round(body.warmth)));
        to.sendMessage(m.get("info.tip." + body.state.key()));
    }

    /**
     * Returns true so callers can return it directly, and Bukkit then does not print the command's
     * usage.
     */
    private boolean deny(CommandSender sender) {
        sender.sendMessage(plugin.messages().get("command.no-permission"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // Menu and selftest are accepted by onCommand but never suggested, and info is offered
        // regardless of permission.
        if (args.length == 1) {
            options.add("info");
            if (sender.hasPermission("shiver.hud")) options.add("hud");
            if (sender.hasPermission("shiver.admin")) options.addAll(List.of("check", "set", "reload"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("hud")) {
            options.addAll(List.of("actionbar", "bossbar", "off"));
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("check"))) {
            for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
        } else if (args.length == 3 && args[0].equalsIgnoreCase("set")) {
            options.addAll(List.of("5", "20", "50", "90"));
        }
        // Suggestions are filtered by a case-insensitive prefix of the last argument, so typing
        // "Re" keeps "reload"; with no arguments the empty prefix keeps everything.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        options.removeIf(o -> !o.toLowerCase(Locale.ROOT).startsWith(last));
        return options;
    }
}
