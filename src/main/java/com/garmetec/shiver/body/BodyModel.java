/*
 * Turns a warmth from 0 to 100 and a felt temperature into the next warmth and a BodyState, using
 * the comfort range, three rates and five state thresholds.
 */
package com.garmetec.shiver.body;

/**
 * How the body's warmth evolves. Pure functions of the numbers, no Bukkit anywhere.
 */
public record BodyModel(
        double comfortMin, double comfortMax,
        double coolingRate, double heatingRate, double recoveryRate,
        double hypothermia, double freezing, double cold, double hot, double heatstroke) {

    public static final double NORMAL = 50.0;

    /** One step of the body's warmth, {@code seconds} long, in a climate that feels like {@code feels}. */
    public double step(double warmth, double feels, double seconds) {
        double next;
        if (feels < comfortMin) {
            // Cools faster, the further below the comfort range it goes; 10°C below = full rate.
            next = warmth - coolingRate * (comfortMin - feels) / 10.0 * seconds;
        } else if (feels > comfortMax) {
            next = warmth + heatingRate * (feels - comfortMax) / 10.0 * seconds;
        } else {
            // Drifts back towards normal: a cold body warms up, an overheated one cools down.
            double back = recoveryRate * seconds;
            // Recovery stops at NORMAL instead of overshooting, so warmth 49.5 with a step of 1
            // ends at 50.
            next = warmth > NORMAL ? Math.max(NORMAL, warmth - back) : Math.min(NORMAL, warmth + back);
        }
        return clamp(next);
    }

    public BodyState state(double warmth) {
        // Cold thresholds are tested first and every comparison is inclusive, so a warmth equal to
        // cold is COLD, and the cold states win if their thresholds overlap the hot ones.
        if (warmth <= hypothermia) return BodyState.HYPOTHERMIA;
        if (warmth <= freezing) return BodyState.FREEZING;
        if (warmth <= cold) return BodyState.COLD;
        if (warmth >= heatstroke) return BodyState.HEATSTROKE;
        if (warmth >= hot) return BodyState.HOT;
        return BodyState.NORMAL;
    }

    public static double clamp(double warmth) {
        return Math.max(0.0, Math.min(100.0, warmth));
    }
}
