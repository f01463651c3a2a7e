/* Stand-in for the Paper API. */
package org.bukkit.potion;

public enum PotionEffectType { FIRE_RESISTANCE }
