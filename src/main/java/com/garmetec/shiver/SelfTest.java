/*
 * Runs a series of named smoke checks against the live server and against the plugin's settings,
 * messages, model, menus, boss bars, climate and particles, and collects the names of those that
 * fail. Checks that touch the world are handed to plugin.tasks().at at the spawn location. The
 * single summary log line is written from inside that task, so it counts every check, while run
 * itself returns before those checks have run.
 */
package com.garmetec.shiver;

import com.garmetec.shiver.body.BodyModel;
import com.garmetec.shiver.body.BodyState;
import com.garmetec.shiver.gui.Menus;
import com.garmetec.shiver.libs.bstats.bukkit.Metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

final class SelfTest {

    private final Shiver plugin;
    /**
     * Names of failed checks, with the exception's simple name appended when one was thrown; like
     * checks, it is never cleared, so a second run on the same instance adds to both.
     */
    private final List<String> failed = new ArrayList<>();
    private int checks;

    SelfTest(Shiver plugin) {
        this.plugin = plugin;
    }

    void run(CommandSender sender) {
        check("settings", () -> plugin.settings() != null && !plugin.settings().heatBlocks.isEmpty());
        // Fails when the lookup hands back the key itself rather than a translated text.
        check("messages", () -> !plugin.messages().get("state.freezing").equals("state.freezing"));
        check("model", () -> {
            BodyModel m = plugin.settings().model;
            // Expects step to move 50 down with -30 and up with 60, and expects state(0) to be
            // hypothermia.
            return m.step(50, -30, 10) < 50 && m.step(50, 60, 10) > 50
                    && m.state(0) == BodyState.HYPOTHERMIA;
        });
        check("metrics", () -> Metrics.class.getName().startsWith("com.garmetec.shiver.libs."));
        check("potion", () -> PotionEffectType.FIRE_RESISTANCE != null);
        check("chat", () -> TextComponent.fromLegacyText(Messages.color("&#4fc3f7x")).length > 0);
        // Builds every configured menu item and checks that glinting items carry an enchantment
        check("gui", () -> {
            Inventory inventory = Bukkit.createInventory(null, Menus.SIZE, Messages.color("&8t"));
            int slot = 0;
            for (Material type : plugin.settings().guiItems().values()) {
                // slot++ % Menus.SIZE wraps the index so more than 45 items reuse slots: the 50th
                // item goes to slot 49 % 45 = 4.
                inventory.setItem(slot++ % Menus.SIZE, Menus.item(type, "t", List.of("l"), true));
            }
            ItemStack shiny = Menus.item(Material.NAME_TAG, "t", List.of(), true);
            return Menus.glintEnchantment() != null && shiny.getItemMeta() != null
                    && shiny.getItemMeta().hasEnchants()
                    && plugin.settings().guiItems().size() >= 28;
        });
        check("bossbar", () -> {
            BossBar bar = Bukkit.createBossBar("t", BarColor.BLUE, BarStyle.SEGMENTED_10);
            bar.setProgress(0.5);
            bar.removeAll();
            // Passes unless one of the calls above throws.
            return true;
        });

        World world = Bukkit.getWorlds().get(0);
        Location spawn = world.getSpawnLocation();
        plugin.tasks().at(spawn, () -> {
            check("climate", () -> {
                Block b = spawn.getBlock();
                double t = b.getTemperature();
                // The result here and the block data below are discarded; these calls only have to
                // run without throwing.
                world.getHighestBlockYAt(spawn.getBlockX(), spawn.getBlockZ());
                b.getBlockData();
                return t > -5 && t < 5
                        && plugin.tasks().readable(world, spawn.getBlockX() >> 4, spawn.getBlockZ() >> 4);
            });
            check("particles", () -> {
                for (Particle p : new Particle[]{Particle.CLOUD, Particle.SNOWFLAKE, Particle.FALLING_WATER}) {
                    world.spawnParticle(p, spawn, 1, 0.0, 0.0, 0.0, 0.0);
                }
                return true;
            });
            plugin.getLogger().info("SHIVER-SELFTEST ok=" + failed.isEmpty()
                    + " checks=" + checks + " failed=" + failed);
        });
    }

    private void check(String name, BooleanSupplier check) {
        checks++;
        // Catching Throwable lets one broken check record an entry such as
        // gui:NullPointerException and log a warning without stopping the rest.
        try {
            if (!check.getAsBoolean()) failed.add(name);
        } catch (Throwable t) {
            failed.add(name + ":" + t.getClass().getSimpleName());
            plugin.getLogger().warning("selftest " + name + ": " + t);
        }
    }
}
