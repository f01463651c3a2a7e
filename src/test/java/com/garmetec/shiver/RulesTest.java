/* The rules, branches and error paths that Shiver's jobs rest on. */
package com.garmetec.shiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetec.shiver.body.BodyModel;
import com.garmetec.shiver.body.BodyState;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Unit checks on BodyModel, Settings and Messages sit beside console runs that read single factor
 * lines from shiver info.
 */
class RulesTest {

    @TempDir
    Path dir;

    @Test
    void bodyModelStepsTowardTheClimateAndStatesFollowThresholds() {
        // The last five arguments act as the state boundaries checked below.
        BodyModel m = new BodyModel(8, 30, 0.5, 0.3, 1.5, 10, 25, 40, 65, 85);
        // From 50 at climate -12, a third argument of 2 gives 48.
        assertEquals(48, m.step(50, -12, 2), 1e-9);
        // At climate 40 with a third argument of 1 the step is only 0.3.
        assertEquals(50.3, m.step(50, 40, 1), 1e-9);
        // Within half a point of 50 at climate 20, warmth snaps to 50 from either side.
        assertEquals(50, m.step(49.5, 20, 1));
        assertEquals(50, m.step(51, 20, 1));
        // Warmth never goes below 0.
        assertEquals(0, m.step(1, -100, 10));
        // 10 and 25 still count as the colder state, 40 is still COLD, while 65 and 85 already
        // count as the hotter one.
        assertEquals(List.of(BodyState.HYPOTHERMIA, BodyState.FREEZING, BodyState.FREEZING, BodyState.COLD,
                BodyState.NORMAL, BodyState.HOT, BodyState.HEATSTROKE),
                List.of(m.state(10), m.state(10.1), m.state(25), m.state(40), m.state(64.9), m.state(65), m.state(85)));
        // With the cold boundary of 70 above the hot one of 60, 65 is expected to read as COLD.
        assertEquals(BodyState.COLD, new BodyModel(8, 30, 1, 1, 1, 10, 25, 70, 60, 85).state(65));
    }

    @Test
    void settingsClampRangesAndSkipUnknownNames() {
        List<String> warnings = new ArrayList<>();
        // The YAML mixes out-of-range numbers, unknown names and mixed case.
        Settings s = settings("""
                update-interval: 3
                heat-sources: {radius: 12, blocks: {campfire: 5, unobtainium: 3}}
                effects: {damage: {interval: 0}}
                climate: {environment: {nether: 20, moon: 5}}
                food: {cheese: {warmth: 1}}
                gui: {items: {close: fire, filler: stone}}
                hud: {default: BossBar}
                worlds: {mode: Whitelist, list: [World]}
                """, warnings);
        // An interval of 3 is raised to 5, a radius of 12 lowered to 8 and a damage interval of 0
        // raised to 0.5.
        assertEquals(List.of(5, 8, 0.5), List.of(s.updateInterval, s.radius, s.damageInterval));
        // The unknown block name is dropped.
        assertEquals(Map.of(Material.CAMPFIRE, 5.0), s.heatBlocks);
        assertEquals(Map.of(World.Environment.NETHER, 20.0), s.environment);
        // The unknown food name leaves the food map empty.
        assertTrue(s.food.isEmpty());
        // fire is not accepted for close, which falls back to PAPER; stone is kept for filler.
        assertEquals(List.of(Material.PAPER, Material.STONE), List.of(s.guiItem("close"), s.guiItem("filler")));
        assertEquals(Settings.HudMode.BOSSBAR, s.defaultHud);
        // Exactly three warnings name moon, cheese or close.
        assertEquals(3, warnings.stream().filter(w -> w.contains("moon") || w.contains("cheese") || w.contains("close")).count(), warnings.toString());
        World world = new World("world", World.Environment.NORMAL, 0.8), end = new World("world_the_end", World.Environment.THE_END, 0.5);
        // Both the Whitelist mode and the list entry World match despite their case.
        assertTrue(s.enabledIn(world) && !s.enabledIn(end));
        // A radius of -1 is clamped to 0, and blacklist mode turns off the listed world.
        Settings black = settings("heat-sources: {radius: -1}\nworlds: {mode: blacklist, list: [world]}", warnings);
        assertTrue(!black.enabledIn(world) && black.enabledIn(end) && black.radius == 0);
        // A list without a mode leaves the world enabled.
        assertTrue(settings("worlds: {list: [world]}", warnings).enabledIn(world));
    }

    static Settings settings(String yaml, List<String> warnings) {
        // An anonymous logger that does not pass records to its parents and only collects their
        // messages.
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                warnings.add(r.getMessage());
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        // Settings is built directly from the parsed YAML, with no server involved.
        return new Settings(YamlConfiguration.loadConfiguration(new StringReader(yaml)), log);
    }

    /**
     * Runs 20 ticks after the setup lines before asking for the report.
     */
    String info(Host h, String... lines) {
        h.run(lines);
        return h.run("tick 20", "as Alex shiver info");
    }

    @Test
    void stormsFallAsSnowRainOrNothingOnExposedPlayers() throws Exception {
        Host h = new Host(dir);
        h.run("join Alex", "weather world storm");
        // Under a storm, biome 0.1 gives snow, 0.5 and 0.95 give rain, and 1.0 gives neither.
        assertTrue(info(h, "biome world 0.1").contains("Snowstorm: §b-10°"));
        assertTrue(info(h, "biome world 0.5").contains("Rain: §b-4°"));
        assertTrue(info(h, "biome world 0.95").contains("Rain: §b-4°"));
        assertFalse(info(h, "biome world 1.0").contains("Rain"));
        // Leaves overhead keep the rain off.
        assertFalse(info(h, "biome world 0.5", "setblock world 0 70 0 oak_leaves").contains("Rain"));
    }

    @Test
    void shelterWarmsTheColdAndShadesTheHeat() throws Exception {
        Host h = new Host(dir);
        h.run("join Alex", "setblock world 0 67 0 oak_planks", "time world 14000");
        String out = info(h, "biome world 0.1");
        // At night, planks three blocks up cut the night factor from -6 to -3 and add shelter
        // worth +4.
        assertTrue(out.contains("Night: §b-3°") && out.contains("Shelter: §6+4°"), out);
        out = info(h, "biome world 1.5", "time world 1000");
        // In the heat, the same roof gives Shade -4 instead.
        assertTrue(out.contains("Shade: §b-4°") && !out.contains("Shelter"), out);
        // At 0.8 neither factor shows.
        assertFalse(info(h, "biome world 0.8").contains("Sha"));
    }

    @Test
    void blockSourcesFadeWithDistanceAndNet() throws Exception {
        Host h = new Host(dir);
        h.run("join Alex");
        // Two lit campfires two blocks away give +13, not twice the +10 of a single one.
        assertTrue(info(h, "setblock world 2 64 0 campfire", "setblock world -2 64 0 campfire").contains("Heat sources: §6+13°"));
        // Blue ice three blocks away brings the net down by 4, to +9.
        assertTrue(info(h, "setblock world 0 64 3 blue_ice").contains("Heat sources: §6+9°"));
        // With no lit source left, the blue ice shows as its own cold line and Heat sources
        // disappears.
        String out = info(h, "setblock world 2 64 0 stone", "setblock world -2 64 0 campfire unlit");
        assertTrue(out.contains("Cold blocks: §b-4°") && !out.contains("Heat"), out);
        // A campfire six blocks away adds nothing.
        assertFalse(info(h, "setblock world 0 64 3 stone", "setblock world 6 64 0 campfire").contains("Heat"));
    }

    @Test
    void clothingIsCappedInTheColdAndArmourHeatsInTheHeat() throws Exception {
        Host h = new Host(dir);
        // leather goes from 3 to 30 so that the cap becomes visible.
        h.config("leather: 3", "leather: 30");
        h.run("join Alex", "wear Alex leather_chestplate iron_helmet");
        // Leather plus iron is capped at +16 in the cold.
        assertTrue(info(h, "biome world 0.2").contains("Clothing: §6+16°"));
        // At 0.8 clothing adds nothing.
        assertFalse(info(h, "biome world 0.8").contains("Clothing"));
        String out = info(h, "biome world 1.5");
        // In the heat the armour adds +2.
        assertTrue(out.contains("Armor heat: §6+2°") && out.contains("Shade") == false, out);
    }

    @Test
    void fireResistanceCoolsOnlyTheHeat() throws Exception {
        Host h = new Host(dir);
        h.run("join Alex", "effect Alex fire_resistance on");
        String out = info(h, "tp Alex world_nether 0.5 64 0.5");
        // In the nether the result is 30°C, with the dimension at +20 and fire resistance at -38.
        assertTrue(out.contains("§7Alex: §a● 30°C") && out.contains("Dimension: §6+20°") && out.contains("Fire resistance: §b-38°"), out);
        // Fire resistance gives no factor in the cold.
        assertFalse(info(h, "tp Alex world 0.5 64 0.5", "biome world 0.1").contains("Fire resistance"));
    }

    @Test
    void waterSoaksAndWetnessLingersForItsSeconds() throws Exception {
        Host h = new Host(dir);
        // 0.3 seconds of wetness lets it end within the later sleep.
        h.config("wet-seconds: 30", "wet-seconds: 0.3");
        h.run("join Alex");
        String out = info(h, "water Alex on");
        // While Alex stands in water only the In water line shows, at -12.
        assertTrue(out.contains("In water: §b-12°") && !out.contains("Wet"), out);
        // Leaving the water leaves Wet at -6.
        assertTrue(info(h, "water Alex off").contains("Wet: §b-6°"));
        // sleep 400 outlasts the 0.3 seconds of wetness.
        assertFalse(info(h, "sleep 400").contains("Wet"));
    }

    @Test
    void improvementsAreSilentUntilNormal() throws Exception {
        Host h = new Host(dir);
        // Recovering from 20 sends the freezing message once, skips the cold message on the way up
        // and sends comfortable once.
        String out = h.run("join Alex", "shiver set Alex 20", "tick 600");
        assertEquals(List.of(1L, 0L, 1L), List.of(Host.count(out, "You are freezing."), Host.count(out, "getting cold"),
                Host.count(out, "comfortable again")), out);
        // The nether heats Alex; then biome -1 with warmth 41 goes back down into cold.
        out = h.run("tp Alex world_nether 0.5 64 0.5", "tick 600", "tp Alex world 0.5 64 0.5", "biome world -1", "shiver set Alex 41", "tick 20");
        // Getting hot also shows falling water particles.
        assertTrue(out.contains("You are getting hot.") && out.contains("[particle Alex] FALLING_WATER")
                && out.contains("You are getting cold."), out);
    }

    @Test
    void damageWaitsForItsIntervalAndCanKillCapsIt() throws Exception {
        Host h = new Host(dir);
        h.run("join Alex", "biome world -1", "shiver set Alex 0");
        // 179 ticks at warmth 0 cost 3 health.
        assertTrue(h.run("tick 179", "status Alex").contains("health 17.0"));
        // After warming up, 60 more ticks cause no further damage.
        assertTrue(h.run("shiver set Alex 50", "biome world 0.8", "tick 60", "status Alex").contains("health 17.0"));
        h.config("can-kill: true", "can-kill: false");
        h.config("hypothermia: 1.0", "hypothermia: 25");
        String out = h.run("biome world -1", "shiver set Alex 0", "tick 200", "status Alex");
        // With can-kill false, health stops at 1 and no death follows.
        assertTrue(out.contains("health 1.0") && !out.contains("[death]"), out);
    }

    @Test
    void onlyADeathSoonAfterShiversDamageTakesItsMessage() throws Exception {
        Host h = new Host(dir);
        // Warmth 100 in the nether for 60 ticks.
        h.run("join Alex", "tp Alex world_nether 0.5 64 0.5", "shiver set Alex 100", "tick 60");
        // A kill soon after Shiver's damage takes the heatstroke message.
        assertTrue(h.run("kill Alex").contains("[death] Alex died of heatstroke"));
        h.run("respawn Alex", "tp Alex world_nether 0.5 64 0.5", "shiver set Alex 100", "tick 60");
        // After the sleep, a kill gets the plain message.
        assertTrue(h.run("sleep 1600", "kill Alex").contains("[death] Alex was slain"));
    }

    @Test
    void bypassDisabledWorldsAndDeathMakeTheBodyInactive() throws Exception {
        Host h = new Host(dir);
        // The shiver.bypass permission makes Alex untracked.
        h.run("join Alex", "perm Alex shiver.bypass true");
        assertTrue(info(h).contains("not tracked"));
        // Blacklisting world makes Alex untracked even without bypass.
        h.config("mode: all\n  list: []", "mode: blacklist\n  list: [world]");
        assertTrue(info(h, "perm Alex shiver.bypass false").contains("not tracked"));
        // The end is not on the list, so it is tracked.
        assertTrue(info(h, "tp Alex world_the_end 0.5 64 0.5").contains("Biome"));
        // A dead player is not tracked.
        assertTrue(info(h, "kill Alex").contains("not tracked"));
    }

    @Test
    void messagesFillColourAndFallBack() throws Exception {
        // &#4fc3f7 becomes §x followed by each hex digit behind its own §, and &l becomes §l.
        assertEquals("§x§4§f§c§3§f§7a§lb", Messages.color("&#4fc3f7a&lb"));
        Host h = new Host(dir);
        Object messages = JobsTest.plugin(h).getClass().getMethod("messages").invoke(JobsTest.plugin(h));
        var get = messages.getClass().getMethod("get", String.class, Object[].class);
        // A missing key is returned as the key itself.
        assertEquals("no.such.key", get.invoke(messages, "no.such.key", new Object[0]));
        // The pair mode, X fills in {mode}.
        assertEquals("§7HUD set to §fX§7.", get.invoke(messages, "command.hud-set", new Object[]{"mode", "X"}));
        // Removes the normal key from the on-disk en.yml.
        h.edit("lang/en.yml", "normal: 'Comfortable'", "");
        String out = h.config("language: en", "language: xx");
        // xx has neither a bundled nor an on-disk file, so en is used with a warning.
        assertTrue(out.contains("[WARNING] [Shiver] No language file for 'xx', using en"), out);
        // The missing key is filled in from the bundled en.yml defaults.
        assertTrue(h.run("join Alex", "papi Alex %shiver_state%").contains("[papi Alex] Comfortable"));
    }

    @Test
    void commandsRefuseMissingPermissionsAndOddSenders() throws Exception {
        Host h = new Host(dir);
        String out = h.run("join Bob", "as Bob shiver set Bob 5", "as Bob shiver reload", "as Bob shiver check Bob",
                "perm Bob shiver.use false", "as Bob shiver info", "shiver hud", "shiver info", "shiver what");
        // set, reload and check without op, and info without shiver.use, are refused four times in
        // all.
        assertEquals(4, Host.count(out, "[to Bob] §cYou do not have permission"), out);
        // Two of the console's hud, info and unknown-word lines print the help.
        assertEquals(2, Host.count(out, "[to CONSOLE] §b§lShiver"), out);
        // The console never gets a HUD change.
        assertFalse(out.contains("HUD set"), out);
    }

    @Test
    void staleMenusChangeNothingAndReplacedMenusStayTracked() throws Exception {
        Host h = new Host(dir);
        String out = h.run("join Alex", "join Bob", "op Alex", "as Alex shiver", "perm Alex shiver.hud false", "click Alex 40",
                "as Alex shiver check Bob", "click Alex 10", "perm Alex shiver.hud true", "as Alex shiver hud");
        // Both stale clicks are cancelled, and check Bob replaces Alex's own menu.
        assertTrue(out.contains("[menu Alex] Temperature: Bob") && Host.count(out, "[click Alex] cancelled") == 2, out);
        // The stale HUD click played no sound and changed nothing, since the next cycle still goes
        // to Boss bar, as for a fresh player.
        assertTrue(!out.contains("[sound Alex]") && out.contains("HUD set to §fBoss bar"), out);
    }
}
