/*
 * Mutable per-player state shared by the timer in Bodies, the commands and the menu; most fields
 * are volatile so that reads from other threads see the latest values.
 */
package com.garmetec.shiver.body;

import com.garmetec.shiver.Settings;
import com.garmetec.shiver.climate.Reading;
import com.garmetec.shiver.platform.Tasks;

import java.util.UUID;

import org.bukkit.boss.BossBar;

/**
 * One player's physical condition.
 */
public final class Body {

    public final UUID id;

    /**
     * Kept within 0..100 by BodyModel.clamp, starting at NORMAL.
     */
    public volatile double warmth = BodyModel.NORMAL;
    public volatile BodyState state = BodyState.NORMAL;
    /**
     * Reading.NONE until the first active update stores a climate reading.
     */
    public volatile Reading reading = Reading.NONE;
    /** False while the player is protected: not in survival or adventure, dead, in a disabled world, or bypassing. */
    public volatile boolean active;

    public volatile Settings.HudMode hud;

    /** Epoch millis until which the clothes are still soaked. */
    public volatile long wetUntil;
    public volatile double mealHeat;
    /** Epoch millis at which the meal finishes settling. */
    public volatile long mealUntil;
    /** Epoch millis of the last body damage this plugin dealt. */
    public volatile long lastDamage;
    public volatile BodyState lastDamageCause;

    /**
     * Seconds spent in a damaging state since the last hit.
     */
    public double damageClock;
    public double particleClock;
    /**
     * Timer runs so far; Bodies updates on every Nth one.
     */
    public long runs;

    public BossBar bossBar;
    public Tasks.Handle task;

    public Body(UUID id, Settings.HudMode hud) {
        this.id = id;
        this.hud = hud;
    }
}
