/*
 * Orders the body's states from coldest to hottest; cold(), hot() and the change logic in Bodies
 * all rely on this ordinal order.
 */
package com.garmetec.shiver.body;

import java.util.Locale;

/** Where the body sits, from mortal cold to death by heat. Ordered coldest first, {@link #NORMAL} in the middle. */
public enum BodyState {
    HYPOTHERMIA, FREEZING, COLD, NORMAL, HOT, HEATSTROKE;

    /** True for every state colder than {@link #NORMAL}. */
    public boolean cold() {
        return ordinal() < NORMAL.ordinal();
    }

    public boolean hot() {
        return ordinal() > NORMAL.ordinal();
    }

    /**
     * Lowercase name used to build message keys such as state.cold.
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
