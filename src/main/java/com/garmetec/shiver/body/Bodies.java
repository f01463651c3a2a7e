/*
 * Keeps one Body per online player in a concurrent map keyed by UUID, driven by a per-player timer
 * that fires every FAST ticks. join rebuilds the Body from the player's persistent data and starts
 * the timer. Each run refreshes the freeze overlay, and every updateInterval ticks update
 * recomputes activity, reads the climate, steps the BodyModel, reports state changes, draws the
 * HUD and particles, drains hunger and deals damage. leave and stopAll cancel the timer, drop the
 * boss bar and write warmth back to the player, so the next join continues from it.
 */
package com.garmetec.shiver.body;

import com.garmetec.shiver.Settings;
import com.garmetec.shiver.Shiver;
import com.garmetec.shiver.climate.Reading;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * Advances every player's body: each run refreshes the freeze overlay, and every
 * update interval the climate reading, the body model, the HUD, particles, hunger and damage.
 */
public final class Bodies {

    /** The plugin's pulse, in server ticks. */
    public static final int FAST = 5;

    /**
     * Margin of freeze ticks kept above the target: each run tops the player up to this much over
     * the target, capped one below the maximum.
     */
    private static final int MELT = 12;

    private final Shiver plugin;
    private final Map<UUID, Body> bodies = new ConcurrentHashMap<>();
    private final NamespacedKey warmthKey;
    private final NamespacedKey hudKey;

    public Bodies(Shiver plugin) {
        this.plugin = plugin;
        this.warmthKey = new NamespacedKey(plugin, "warmth");
        this.hudKey = new NamespacedKey(plugin, "hud");
    }

    public Body get(UUID id) {
        return bodies.get(id);
    }

    public void join(Player player) {
        // Clears any earlier Body first, so a repeated join never leaves two timers running for
        // one player, and that Body's warmth is saved before it is read back below.
        leave(player);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        Settings s = plugin.settings();
        // The HUD mode comes from the stored lowercase name written by setHud, falling back to the
        // configured default.
        Body body = new Body(player.getUniqueId(), Settings.hud(pdc.get(hudKey, PersistentDataType.STRING), s.defaultHud));
        Double saved = pdc.get(warmthKey, PersistentDataType.DOUBLE);
        if (saved != null) body.warmth = BodyModel.clamp(saved);
        body.state = s.model.state(body.warmth);
        bodies.put(body.id, body);
        // The timer is bound to the player, and its handle is stored so that leave and stopAll can
        // cancel it.
        body.task = plugin.tasks().entityTimer(player, () -> tick(player, body), 1, FAST);
    }

    public void leave(Player player) {
        Body body = bodies.remove(player.getUniqueId());
        if (body == null) return;
        if (body.task != null) body.task.cancel();
        if (body.bossBar != null) body.bossBar.removeAll();
        // Warmth is the only value saved here; the state and the wet and meal timers start fresh
        // on the next join.
        player.getPersistentDataContainer().set(warmthKey, PersistentDataType.DOUBLE, body.warmth);
    }

    /** Shutdown: stop every task and save each online player's warmth. */
    public void stopAll() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            Body body = bodies.get(p.getUniqueId());
            if (body == null) continue;
            if (body.task != null) body.task.cancel();
            if (body.bossBar != null) body.bossBar.removeAll();
            p.getPersistentDataContainer().set(warmthKey, PersistentDataType.DOUBLE, body.warmth);
        }
        bodies.clear();
    }

    public void setHud(Player player, Settings.HudMode mode) {
        Body body = bodies.get(player.getUniqueId());
        if (body == null) return;
        body.hud = mode;
        // Stored as the lowercase mode name, the same form join reads back.
        player.getPersistentDataContainer().set(hudKey, PersistentDataType.STRING,
                mode.name().toLowerCase(Locale.ROOT));
        // Any mode other than BOSSBAR removes and forgets the bar, so switching back to BOSSBAR
        // makes hud build a new one.
        if (mode != Settings.HudMode.BOSSBAR && body.bossBar != null) {
            body.bossBar.removeAll();
            body.bossBar = null;
        }
    }

    /**
     * Puts warmth and state back to normal and clears the wet, meal and damage timers; the HUD
     * mode, reading, activity flag and mealHeat are left as they are.
     */
    public void reset(Body body) {
        body.warmth = BodyModel.NORMAL;
        body.state = BodyState.NORMAL;
        body.wetUntil = 0;
        body.mealUntil = 0;
        body.damageClock = 0;
    }

    private void tick(Player player, Body body) {
        if (!player.isOnline()) return;
        Settings s = plugin.settings();
        body.runs++;
        // Number of runs between updates: updateInterval 20 gives 20 / 5 = 4, so update runs on
        // every fourth run, and the max keeps it at least 1.
        int every = Math.max(1, s.updateInterval / FAST);
        if (body.runs % every == 0) {
            // The elapsed time passed to the model is the ticks since the last update in seconds
            // at 20 ticks to a second, so four runs of 5 ticks are 1.0.
            update(player, body, s, every * FAST / 20.0);
            plugin.menus().refresh(player);
        }
        // The overlay runs on every pass, not only on updates, so the freeze effect stays topped
        // up between them.
        if (body.active) overlay(player, body, s);
    }

    private void update(Player player, Body body, Settings s, double seconds) {
        long now = System.currentTimeMillis();
        GameMode gm = player.getGameMode();
        body.active = (gm == GameMode.SURVIVAL || gm == GameMode.ADVENTURE) && !player.isDead()
                && s.enabledIn(player.getWorld()) && !player.hasPermission("shiver.bypass");

        if (!body.active) {
            // Protected players drift back as if standing at the middle of the comfort range.
            body.warmth = s.model.step(body.warmth, (s.model.comfortMin() + s.model.comfortMax()) / 2, seconds);
            body.state = s.model.state(body.warmth);
            // The reading and the damage clock keep their last values while inactive; only the
            // boss bar is hidden.
            hideHud(player, body);
            return;
        }

        Reading reading = plugin.climate().read(player, body, s, now);
        body.reading = reading;
        body.warmth = s.model.step(body.warmth, reading.feels(), seconds);
        BodyState before = body.state;
        BodyState state = s.model.state(body.warmth);
        body.state = state;
        // before is captured first so that changed can compare the old state with the new one.
        if (state != before) changed(player, before, state, s);

        hud(player, body, s);
        particles(player, body, s, seconds);

        // Discomfort drains hunger.
        double hunger = s.hunger.getOrDefault(state, 0.0);
        // Hunger per second for the state is scaled by the elapsed time, so 0.05 over 1 second
        // adds 0.05 exhaustion.
        if (hunger > 0) player.setExhaustion(player.getExhaustion() + (float) (hunger * seconds));

        double damage = state == BodyState.HYPOTHERMIA ? s.hypothermiaDamage
                : state == BodyState.HEATSTROKE ? s.heatstrokeDamage
                        : 0;
        // Leaving a damaging state resets the clock, so the full interval must pass again after
        // the player enters one.
        if (damage <= 0) { body.damageClock = 0; return; }
        body.damageClock += seconds;
        // Damage waits for damageInterval seconds of damaging updates: an interval of 3 with
        // 1-second updates hits on every third update.
        if (body.damageClock < s.damageInterval) return;
        body.damageClock = 0;
        // Without canKill the hit is capped to leave one health: 2 damage at 2.5 health becomes
        // 1.5, and at 1 health it becomes 0 and is skipped.
        if (!s.canKill) damage = Math.min(damage, player.getHealth() - 1.0);
        if (damage <= 0) return;
        body.lastDamage = now;
        body.lastDamageCause = state;
        player.damage(damage);
    }

    private void overlay(Player player, Body body, Settings s) {
        if (s.freezeOverlay && body.state.cold()) {
            Integer target = s.freezeTicks.get(body.state);
            if (target != null && target > 0) {
                // The target is capped one below the player's maximum and the top-up adds MELT:
                // target 60 with current 0 sets 72, while a maximum of 140 with target 140 sets
                // 139.
                int ticks = Math.min(target, player.getMaxFreezeTicks() - 1);
                int current = player.getFreezeTicks();
                if (current < ticks + MELT) player.setFreezeTicks(Math.min(player.getMaxFreezeTicks() - 1, Math.max(current, ticks) + MELT));
                return;
            }
        }
    }

    private void changed(Player player, BodyState from, BodyState to, Settings s) {
        int n = BodyState.NORMAL.ordinal();
        boolean switched = (from.cold() && to.hot()) || (from.hot() && to.cold());
        // Worse means the state moved further from NORMAL by ordinal, or crossed from a cold state
        // to a hot one or back, as in COLD to FREEZING or HOT to FREEZING.
        boolean worse = switched || Math.abs(to.ordinal() - n) > Math.abs(from.ordinal() - n);
        // Improvements are silent unless they reach NORMAL, so FREEZING to COLD says nothing while
        // COLD to NORMAL is announced with a higher-pitched chime.
        if (!worse && to != BodyState.NORMAL) return;
        if (s.notify) player.sendMessage(plugin.messages().get("notify." + to.key()));
        if (!s.sounds) return;
        String sound = to.cold() ? "minecraft:entity.player.hurt_freeze"
                : to.hot() ? "minecraft:block.fire.extinguish"
                        : "minecraft:block.amethyst_block.chime";
        player.playSound(player.getLocation(), sound, 0.8f, to == BodyState.NORMAL ? 1.2f : 0.9f);
    }

    private void hud(Player player, Body body, Settings s) {
        // The player counts as uncomfortable if the body is off NORMAL or the climate feels
        // outside the comfort range, even while warmth is still normal.
        boolean uncomfortable = body.state != BodyState.NORMAL
                || body.reading.feels() < s.model.comfortMin()
                || body.reading.feels() > s.model.comfortMax();
        if (body.hud == Settings.HudMode.OFF || !(s.hudAlways || uncomfortable)) { hideHud(player, body); return; }
        String text = plugin.messages().get("hud.format",
                "icon", plugin.messages().get("icon." + body.state.key()),
                "color", plugin.messages().get("color." + body.state.key()),
                "temp", plugin.format(body.reading.feels()),
                "bar", bar(body),
                "state", plugin.messages().get("state." + body.state.key()));
        if (body.hud == Settings.HudMode.ACTIONBAR) {
            // The action bar line is re-sent on every update while it is shown, and hideHud does
            // not touch it.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(text));
            return;
        }
        // The boss bar is created once per Body and reused until setHud, leave or stopAll removes
        // it.
        if (body.bossBar == null) {
            body.bossBar = Bukkit.createBossBar(text, BarColor.WHITE, BarStyle.SEGMENTED_10);
            body.bossBar.addPlayer(player);
        }
        body.bossBar.setTitle(text);
        // Progress is warmth over 100, so warmth 73 fills 0.73 of the bar.
        body.bossBar.setProgress(Math.max(0, Math.min(1, body.warmth / 100.0)));
        body.bossBar.setColor(switch (body.state) {
            case HYPOTHERMIA -> BarColor.PURPLE;
            case FREEZING, COLD -> BarColor.BLUE;
            case NORMAL -> BarColor.GREEN;
            case HOT -> BarColor.YELLOW;
            case HEATSTROKE -> BarColor.RED;
        });
        body.bossBar.setVisible(true);
    }

    private static void hideHud(Player player, Body body) {
        if (body.bossBar != null) body.bossBar.setVisible(false);
    }

    public String bar(Body body) {
        // Ten segments, one for each 10 warmth after rounding: warmth 47 gives 5 state-coloured
        // segments and 5 empty ones.
        int filled = (int) Math.round(body.warmth / 10.0);
        String color = plugin.messages().get("color." + body.state.key());
        String empty = plugin.messages().get("hud.bar-empty-color");
        String segment = plugin.messages().get("hud.bar-segment");
        return color + segment.repeat(Math.max(0, filled))
                + empty + segment.repeat(Math.max(0, 10 - filled));
    }

    private void particles(Player player, Body body, Settings s, double seconds) {
        // The snow particles go to this player only and are spawned on every update while it is
        // snowing.
        if (s.blizzard && body.reading.snowing()) {
            player.spawnParticle(Particle.SNOWFLAKE, player.getLocation().add(0, 1.5, 0), 40, 4, 2.5, 4, 0.05);
        }
        body.particleClock += seconds;
        // Breath and sweat puffs happen at most once per 2 seconds of summed update time.
        if (body.particleClock < 2) return;
        body.particleClock = 0;
        Location eye = player.getEyeLocation();
        Vector ahead = eye.getDirection().multiply(0.35);
        // Breath takes priority over sweat: it shows in any cold state, or whenever the climate
        // feels below 0, even in a hot state.
        if (s.breath && (body.state.cold() || body.reading.feels() < 0)) {
            show(player, Particle.CLOUD, eye.clone().add(ahead).add(0, -0.1, 0), 3, 0.05, 0.02);
        } else if (s.sweat && body.state.hot()) {
            show(player, Particle.FALLING_WATER, eye.clone().add(0, 0.25, 0), 4, 0.25, 0);
        }
    }

    private static void show(Player player, Particle particle, Location at, int count, double spread, double speed) {
        player.spawnParticle(particle, at, count, spread, spread, spread, speed);
        // The same particles are also sent to every player within 24 blocks horizontally and 16
        // vertically, so others see the puff.
        for (Entity e : player.getNearbyEntities(24, 16, 24)) {
            if (e instanceof Player other) other.spawnParticle(particle, at, count, spread, spread, spread, speed);
        }
    }
}
