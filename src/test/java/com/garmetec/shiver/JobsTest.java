/* One test a job of Shiver, through the stand-in server as a user drives it. */
package com.garmetec.shiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test builds a fresh Host in the JUnit temporary folder, runs console lines and checks the
 * printed text, so expected strings carry the section-sign colour codes that the plug-in sends.
 */
class JobsTest {

    @TempDir
    Path dir;

    /** A cold night snowstorm in the open. */
    static final String[] BLIZZARD = {"biome world 0.1", "time world 14000", "weather world storm"};

    @Test
    void startsAndStops() throws Exception {
        // Alex joins before the plug-in is enabled, so this checks that a player already online at
        // enable is picked up and starts at warmth 50.
        Host h = new Host(dir, false, "join Alex");
        // "shiver re" should complete to reload for the console, and a bare "shiver" from a player
        // should open the menu.
        String out = h.run("tick 20", "papi Alex %shiver_warmth%", "tab console shiver re", "as Alex shiver");
        assertTrue(out.contains("[INFO] [Shiver] Shiver 1.0.0 enabled on Stand-in"), out);
        assertTrue(Files.exists(dir.resolve("plugins/Shiver/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/Shiver/lang/en.yml")));
        assertTrue(out.contains("[papi Alex] 50") && out.contains("[tab] reload") && out.contains("[menu Alex] Temperature: Alex"), out);
        // Stopping the server must close open menus and write warmth into the player's persistent
        // data under shiver:warmth.
        h.main.stop();
        // With no lines, run() just returns what stop printed since the previous call.
        assertTrue(h.run().contains("[menu Alex] closed"));
        assertEquals(50.0, h.savedWarmth("Alex"));
    }

    @Test
    void bodyTurnsColdAndRecovers() throws Exception {
        Host h = new Host(dir);
        // The blizzard run lasts 200 ticks and is expected to take warmth from 50 down to 35.
        String out = h.run("join Alex", BLIZZARD[0], BLIZZARD[1], BLIZZARD[2], "tick 200", "papi Alex %shiver_warmth%");
        assertTrue(out.contains("[to Alex] §bYou are getting cold.") && out.contains("[papi Alex] 35")
                && out.contains("[sound Alex] minecraft:entity.player.hurt_freeze 0.8 0.9"), out);
        // A warm biome, clear weather and daytime; 400 ticks bring warmth back to normal, which
        // sends the comfortable message and the chime.
        out = h.run("biome world 0.8", "weather world clear", "time world 1000", "tick 400");
        assertTrue(out.contains("[to Alex] §aYou feel comfortable again.")
                && out.contains("[sound Alex] minecraft:block.amethyst_block.chime 0.8 1.2"), out);
        // Warmth moves by the time that passed, whatever the update interval.
        h = new Host(dir.resolve("nine"));
        // 200 is not a multiple of 9, yet the same 35 is expected below.
        h.config("update-interval: 20", "update-interval: 9");
        out = h.run("join Alex", BLIZZARD[0], BLIZZARD[1], BLIZZARD[2], "tick 200", "papi Alex %shiver_warmth%");
        assertTrue(out.contains("[papi Alex] 35"), out);
    }

    @Test
    void climateAddsFactorsInOrder() throws Exception {
        Host h = new Host(dir);
        // Heat sources should total +10 from the lit campfire two blocks away; the unlit one three
        // blocks away adds nothing.
        String out = h.run("join Alex", BLIZZARD[0], BLIZZARD[1], BLIZZARD[2], "setblock world 2 64 0 campfire",
                "setblock world 0 64 -3 campfire unlit", "hold Alex torch", "wear Alex leather_chestplate",
                "eat Alex rabbit_stew", "tick 20", "as Alex shiver info");
        // Without DOTALL, .* stays within a line, so each factor must begin the next output line
        // in exactly this order.
        assertTrue(Pattern.compile("Biome: §61°C\n.*Night: §b-6°\n.*Snowstorm: §b-10°\n.*Wet: §b-6°\n"
                + ".*Heat sources: §6\\+10°\n.*Held item: §6\\+2°\n.*Clothing: §6\\+3°\n.*Meal: §6\\+8°\n").matcher(out).find(), out);
        // The summary is the sum of the factors: 1 - 6 - 10 - 6 + 10 + 2 + 3 + 8 = 2.
        assertTrue(out.contains("[to Alex] §7Alex: §a● 2°C"), out);
    }

    @Test
    void hudShowsWhileUncomfortable() throws Exception {
        Host h = new Host(dir);
        // In the default biome no action bar is sent for 40 ticks.
        assertFalse(h.run("join Alex", "tick 40").contains("[actionbar Alex]"));
        // Biome 0.1 brings the action bar at 1°C, with five of ten bar segments filled.
        assertTrue(h.run("biome world 0.1", "tick 20").contains("[actionbar Alex] §a● 1°C §a|||||§8||||| §aComfortable"));
        String out = h.run("as Alex shiver hud bossbar", "tick 20");
        // The boss bar line carries the title, a progress from 0.40 to 0.49, the colour GREEN and
        // visibility true.
        assertTrue(Pattern.compile("\\[bossbar Alex] §a● 1°C .* \\| 0\\.4\\d \\| GREEN \\| true").matcher(out).find(), out);
        out = h.run("as Alex shiver hud off", "tick 40");
        // Mode off must suppress both displays.
        assertFalse(out.contains("[actionbar") || out.contains("[bossbar"), out);
        // With show: always, the action bar appears even at a comfortable 18°C.
        h.config("show: uncomfortable", "show: always");
        assertTrue(h.run("as Alex shiver hud actionbar", "biome world 0.8", "tick 40").contains("[actionbar Alex] §a● 18°C"));
    }

    @Test
    void coldEffectsReachPlayersNearby() throws Exception {
        Host h = new Host(dir);
        // Bob and Carl are in creative, so they are not tracked themselves; any particles they
        // receive come from Alex, 10 and 30 blocks away.
        String out = h.run("join Alex", "join Bob", "join Carl", "tp Bob world 10 64 0", "tp Carl world 30 64 0",
                "gamemode Bob creative", "gamemode Carl creative", "op Alex", BLIZZARD[0], BLIZZARD[1], BLIZZARD[2], "as Alex shiver set Alex 5", "tick 100", "status Alex");
        // Alex's own snowflakes and clouds should be seen by Bob at 10 blocks but not by Carl at
        // 30.
        assertTrue(out.contains("[particle Alex] SNOWFLAKE x40") && out.contains("[particle Alex] CLOUD x3")
                && out.contains("[particle Bob] CLOUD x3") && !out.contains("[particle Carl] CLOUD"), out);
        // At warmth 5, Alex is expected to lose one health point, from 20 to 19, and to gain
        // exhaustion from 0.10 upward.
        assertTrue(Pattern.compile("\\[status Alex] health 19\\.0 exhaustion 0\\.[1-9]\\d freeze").matcher(out).find(), out);
        // The server thaws 2 freeze ticks a tick; each run tops the overlay up to its target again.
        assertTrue(lowestFreeze(h, 10) >= 129);
        // At warmth 20 the freeze target is lower, but the freeze ticks should still stay at 100
        // or more.
        h.run("as Alex shiver set Alex 20", "tick 20");
        assertTrue(lowestFreeze(h, 10) >= 100);
        h.run("as Alex shiver set Alex 50", "tick 80");
        // Back at 50 the freeze ticks are no longer topped up, and after 80 ticks they have thawed
        // to zero.
        assertEquals(0, lowestFreeze(h, 1));
    }

    /** The fewest freeze ticks Alex has after each of the next ticks. */
    static int lowestFreeze(Host h, int ticks) {
        // Starting at MAX_VALUE means the first reading always replaces it.
        int lowest = Integer.MAX_VALUE;
        for (int i = 0; i < ticks; i++) {
            // Single ticks make sure that a dip between two top-ups is not missed.
            h.run("tick 1");
            lowest = Math.min(lowest, h.main.server.players.get("Alex").getFreezeTicks());
        }
        return lowest;
    }

    @Test
    void foodWarmsAtOnceAndForItsSeconds() throws Exception {
        Host h = new Host(dir);
        // Eating adds the meal's 8 at once, so warmth goes from 50 to 58, and the Meal factor
        // still shows in info 20 ticks later.
        String out = h.run("join Alex", "eat Alex rabbit_stew", "papi Alex %shiver_warmth%", "tick 20", "as Alex shiver info");
        assertTrue(out.contains("[to Alex] §6The food warms you up for 90s.") && out.contains("[papi Alex] 58")
                && out.contains("Meal: §6+8°"), out);
    }

    @Test
    void temperatureDeathGetsItsMessageAndRespawnResets() throws Exception {
        Host h = new Host(dir);
        // With hypothermia set to 25, 80 ticks at warmth 0 in the cold biome are expected to kill
        // Alex, and respawning resets warmth to 50.
        h.config("hypothermia: 1.0", "hypothermia: 25");
        String out = h.run("join Alex", "op Alex", "as Alex shiver set Alex 0", BLIZZARD[0], "tick 80", "respawn Alex",
                "papi Alex %shiver_warmth%");
        assertTrue(out.contains("[death] Alex froze to death") && out.contains("[papi Alex] 50"), out);
        // After sleep 1600 an ordinary kill keeps the plain slain message.
        assertTrue(h.run("sleep 1600", "kill Alex").contains("[death] Alex was slain"));
    }

    @Test
    void warmthAndHudSurviveQuitAndJoin() throws Exception {
        Host h = new Host(dir);
        // Ops may set warmth; quitting must keep both the warmth and the HUD mode.
        h.run("join Alex", "op Alex", "as Alex shiver hud bossbar", "as Alex shiver set Alex 5", "quit Alex");
        String out = h.run("join Alex", "papi Alex %shiver_warmth%", "as Alex shiver hud");
        // A cycle from a saved Boss bar leads to Off, so the Off here shows that the boss bar mode
        // survived the rejoin.
        assertTrue(out.contains("[papi Alex] 5") && out.contains("HUD set to §fOff"), out);
    }

    @Test
    void creativePlayerIsInactiveAndDriftsBack() throws Exception {
        Host h = new Host(dir);
        String out = h.run("join Alex", "op Alex", "gamemode Alex creative", BLIZZARD[0], "as Alex shiver set Alex 20",
                "tick 20", "as Alex shiver info", "tick 600", "papi Alex %shiver_warmth%");
        // A creative player is reported as not tracked, and warmth 20 drifts back to 50 within 600
        // ticks, with no action bar.
        assertTrue(out.contains("[to Alex] §7Temperature is not tracked here.") && out.contains("[papi Alex] 50"), out);
        assertFalse(out.contains("[actionbar"), out);
    }

    @Test
    void menuOpensForPlayersAndHelpForConsole() throws Exception {
        Host h = new Host(dir);
        String out = h.run("join Alex", "tick 20", "as Alex shiver");
        // Slot 4 holds the summary, with a lime dye while comfortable; slot 10 holds the biome
        // factor, and slot 44 the close button.
        assertTrue(out.contains("[menu Alex] Temperature: Alex\n  slot 4 LIME_DYE \"§a● 18°C §7- §aComfortable\"")
                && out.contains("slot 10 GRASS_BLOCK \"§fBiome\" | §618°C") && out.contains("slot 39 OAK_SIGN")
                && out.contains("slot 44 BARRIER \"§cClose\""), out);
        // Without shiver.hud the menu leaves out slot 39.
        assertFalse(h.run("perm Alex shiver.hud false", "as Alex shiver menu").contains("slot 39"));
        // The console cannot open a menu, so a bare shiver prints the command help.
        assertTrue(h.run("shiver").contains("[to CONSOLE] §b§lShiver §7commands:"));
        // The "\n  click" suffix picks out the enabled key just above click rather than other
        // enabled: true keys; when it is false, a bare shiver prints the text report instead of a
        // menu.
        h.config("enabled: true\n  click", "enabled: false\n  click");
        assertTrue(h.run("as Alex shiver").contains("[to Alex] §7Warmth:"));
    }

    @Test
    void menuButtonsWorkAndEveryClickIsCancelled() throws Exception {
        Host h = new Host(dir);
        // A click on a menu button, a click in the player's own inventory and a drag must each be
        // cancelled, three in all.
        String out = h.run("join Alex", "tick 20", "as Alex shiver", "click Alex 40", "click Alex 12 own", "drag Alex",
                "menu Alex");
        assertEquals(3, Host.count(out, "cancelled"), out);
        // Slot 40 switched the HUD to the boss bar and now marks it as selected with a glint.
        assertTrue(out.contains("slot 40 WHITE_BANNER \"§fHUD: §eBoss bar\" | §aSelected (glint)"), out);
        out = h.run("op Alex", "as Alex shiver set Alex 5", "tick 20", "menu Alex", "click Alex 44");
        // At warmth 5 the summary icon becomes blue ice, and slot 44 closes the menu as the last
        // thing printed.
        assertTrue(out.contains("slot 4 BLUE_ICE") && out.endsWith("[menu Alex] closed\n"), out);
        // When the player being viewed quits, the viewer's menu closes within the next 20 ticks.
        out = h.run("join Bob", "as Alex shiver check Bob", "quit Bob", "tick 20");
        assertTrue(out.contains("[menu Alex] Temperature: Bob") && out.contains("[menu Alex] closed"), out);
    }

    @Test
    void infoReportsInCelsiusOrFahrenheit() throws Exception {
        Host h = new Host(dir);
        String out = h.run("join Alex", "time world 14000", "tick 20", "as Alex shiver info");
        // 12°C is the 18°C biome plus the -6° night; warmth 50 fills five of the ten bar segments.
        assertTrue(out.contains("[to Alex] §7Alex: §a● 12°C §7- §aComfortable\n[to Alex] §7  Biome: §618°C\n"
                + "[to Alex] §7  Night: §b-6°\n[to Alex] §7Warmth: §a|||||§8||||| §f50\n[to Alex] §aYou are fine."), out);
        h.config("units: celsius", "units: fahrenheit");
        out = h.run("as Alex shiver info");
        // Fahrenheit converts absolute readings with the offset, 12 × 1.8 + 32 = 53.6 to 54 and 18
        // to 64.4 to 64, but factors only as differences, -6 × 1.8 = -10.8 to -11.
        assertTrue(out.contains("● 54°F") && out.contains("Biome: §664°F") && out.contains("Night: §b-11°"), out);
    }

    @Test
    void checkShowsAnotherPlayer() throws Exception {
        Host h = new Host(dir);
        String out = h.run("join Alex", "join Bob", "op Alex", "as Alex shiver check Bob", "shiver check Bob",
                "shiver check Nobody", "as Bob shiver check Alex");
        // Op Alex gets a menu for Bob, the console gets a text line, an unknown name gets a
        // not-found reply and non-op Bob is refused.
        assertTrue(out.contains("[menu Alex] Temperature: Bob") && out.contains("[to CONSOLE] §7Bob: ")
                && out.contains("[to CONSOLE] §cPlayer not found.") && out.contains("[to Bob] §cYou do not have permission"), out);
    }

    @Test
    void hudCommandCyclesOrSetsTheMode() throws Exception {
        Host h = new Host(dir);
        // With no argument the mode cycles to Boss bar, OFF shows that mode names ignore case, and
        // an unknown mode prints the usage.
        String out = h.run("join Alex", "as Alex shiver hud", "as Alex shiver hud OFF", "as Alex shiver hud sideways");
        assertTrue(out.contains("HUD set to §fBoss bar") && out.contains("HUD set to §fOff")
                && out.contains("[to Alex] §cUsage: /shiver hud"), out);
    }

    @Test
    void setClampsWarmth() throws Exception {
        Host h = new Host(dir);
        // 150 is clamped to 100, while a missing amount, a non-numeric one and NaN each print the
        // usage.
        String out = h.run("join Alex", "shiver set Alex 150", "shiver set Alex", "shiver set Alex warm",
                "shiver set Alex NaN", "papi Alex %shiver_warmth%", "shiver set Nobody 5");
        assertTrue(out.contains("to §f100§7.") && out.contains("[papi Alex] 100")
                && Host.count(out, "[to CONSOLE] §cUsage: /shiver set") == 3 && out.contains("§cPlayer not found."), out);
    }

    @Test
    void reloadRereadsConfigAndLanguage() throws Exception {
        Host h = new Host(dir);
        h.run("join Alex");
        // edit reloads after each change, so this first rename is already live.
        h.edit("lang/en.yml", "normal: 'Comfortable'", "normal: 'Snug'");
        // The reload reply itself comes from the freshly read file.
        assertTrue(h.edit("lang/en.yml", "Shiver reloaded.", "Reloaded.").contains("[to CONSOLE] §aReloaded."));
        h.config("units: celsius", "units: fahrenheit");
        // Both the renamed state and the new units show after the reload.
        assertTrue(h.run("tick 20", "papi Alex %shiver_state% %shiver_temperature%").contains("[papi Alex] Snug 64°F"));
    }

    @Test
    void selftestPassesForTheConsoleOnly() throws Exception {
        Host h = new Host(dir);
        // From the console, selftest logs ten checks with none failed.
        assertTrue(h.run("shiver selftest").contains("[INFO] [Shiver] SHIVER-SELFTEST ok=true checks=10 failed=[]"));
        // A player is refused even as an op.
        assertTrue(h.run("join Alex", "op Alex", "as Alex shiver selftest").contains("[to Alex] §cYou do not have permission"));
    }

    @Test
    void tabCompletesByPermissionAndPrefix() throws Exception {
        Host h = new Host(dir);
        String out = h.run("join Alex", "join Bob", "tab Alex shiver ", "tab console shiver ", "tab Alex shiver hud b",
                "tab console shiver set B", "tab console shiver set Bob ");
        // Non-op Alex sees only info and hud; the console also gets check, set and reload; set
        // completes online names by prefix and then fixed amounts.
        assertTrue(out.contains("[tab] info, hud\n[tab] info, hud, check, set, reload\n[tab] bossbar\n[tab] Bob\n[tab] 5, 20, 50, 90"), out);
    }

    @Test
    void placeholdersAnswerShiverTokens() throws Exception {
        Host h = new Host(dir);
        String out = h.run("join Alex", "tick 20", "papi Alex %shiver_temperature% %shiver_temperature_raw% %shiver_warmth% "
                + "%shiver_state% %shiver_state_raw% %shiver_color% %shiver_icon% %shiver_bar% %shiver_nope%");
        // The unknown token %shiver_nope% comes back as written.
        assertTrue(out.contains("[papi Alex] 18°C 18 50 Comfortable normal §a ● §a|||||§8||||| %shiver_nope%"), out);
    }

    @Test
    void metricsStartWithTheirChartsUnlessTurnedOff() throws Exception {
        // Private fields are read by reflection; metricsBase is expected to exist but to report
        // enabled as false here.
        Object metrics = field(plugin(new Host(dir)), "metrics");
        Set<?> charts = (Set<?>) field(field(metrics, "metricsBase"), "customCharts");
        assertEquals(false, field(field(metrics, "metricsBase"), "enabled"));
        // Exactly these four chart ids must be registered.
        assertEquals(Set.of("units", "default_hud", "language", "menu"),
                Set.copyOf(charts.stream().map(c -> (String) field(c, "chartId")).toList()));
        // With the system property shiver.metrics=false, the plug-in is expected to leave its
        // metrics field null.
        System.setProperty("shiver.metrics", "false");
        try {
            assertNull(field(plugin(new Host(dir.resolve("off"))), "metrics"));
        } finally {
            // Cleared in finally so that later tests in the same JVM start without the property.
            System.clearProperty("shiver.metrics");
        }
    }

    @Test
    void foliaRunsTheJobsThroughItsSchedulers() throws Exception {
        // The true argument starts the server in its Folia mode.
        Host h = new Host(dir, true);
        // The last tick 1 gives the close after the click on slot 44 one more tick before the
        // output is checked.
        String out = h.run("join Alex", BLIZZARD[0], "tick 20", "as Alex shiver", "click Alex 40", "tick 20", "click Alex 44", "tick 1");
        assertTrue(out.contains("enabled on Folia") && out.contains("[actionbar Alex]") && out.contains("[bossbar Alex]")
                && out.endsWith("[menu Alex] closed\n"), out);
        h.main.stop();
        // Warmth must still be saved on stop under Folia.
        assertNotNull(h.savedWarmth("Alex"));
    }

    static Object plugin(Host h) {
        // Returned as Object, so callers reach its members by reflection.
        return h.main.server.getPluginManager().getPlugin("Shiver");
    }

    static Object field(Object o, String name) {
        // Climbs from the runtime class through its superclasses until one of them declares the
        // field, so inherited private fields are found too.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                var f = c.getDeclaredField(name);
                // Needed so that private fields can be read.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
