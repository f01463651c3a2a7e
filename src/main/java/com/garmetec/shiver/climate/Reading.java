package com.garmetec.shiver.climate;

import java.util.List;

/** The result of evaluating the climate at a player's position. */
public record Reading(double feels, List<Factor> factors, boolean snowing, boolean exposed) {

  /** One cause and its signed delta. */
  public record Factor(String key, double value) {}

  /** Neutral placeholder before the first evaluation lands. */
  public static final Reading NONE = new Reading(20.0, List.of(), false, false);
}
