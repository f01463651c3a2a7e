/*
 * Builds a player's feels-like temperature by starting from the biome temperature at the feet and
 * adding signed deltas in a fixed order: dimension, night, storm, water or lingering wetness,
 * shelter, nearby blocks, held items, worn armor, a recent meal and fire resistance. Each delta
 * goes through add, so the returned Reading carries both the total and a breakdown in the order
 * the deltas were applied. Shelter, clothing and fire resistance compare the running total against
 * the comfort band, so moving a step changes the result. The passed Body is changed here only
 * through wetUntil; its meal fields are just read.
 */
package com.garmetec.shiver.climate;

import com.garmetec.shiver.Settings;
import com.garmetec.shiver.body.Body;
import com.garmetec.shiver.platform.Tasks;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

/** Computes a player's feels-like temperature and the per-cause breakdown ({@link Reading}). */
public final class Climate {

  /** Below this biome temperature a storm falls as snow. */
  private static final double SNOW_BELOW = 0.15;
  /** Above this biome temperature a storm brings no precipitation. */
  private static final double DRY_ABOVE = 0.95;
  /** Weight of non-dominant block sources relative to the strongest one. */
  private static final double OTHER_SOURCES = 0.3;

  /**
   * Used only by blocks, to skip chunk columns that cannot be read.
   */
  private final Tasks tasks;

  public Climate(Tasks tasks) {
    this.tasks = tasks;
  }

  /** Full climate evaluation for a player's current location and standing. */
  public Reading read(Player player, Body b, Settings s, long now) {
    List<Reading.Factor> factors = new ArrayList<>();
    Location loc = player.getLocation();
    World world = player.getWorld();
    Block feet = loc.getBlock();

    // Base: the biome temperature at the feet, scaled and offset.
    double biomeTemp = feet.getTemperature();
    // Example: a biome temperature of 0.8 with biomeScale 25 and biomeOffset 0 gives a base of 20.
    double t = biomeTemp * s.biomeScale + s.biomeOffset;
    factors.add(new Reading.Factor("biome", t));

    // Per-dimension baseline from the settings.
    double env = s.environment.getOrDefault(world.getEnvironment(), 0.0);
    // A zero baseline adds no factor, so the breakdown lists only causes that actually contribute.
    if (env != 0) t += add(factors, "environment", env);

    // Night and weather only matter in the Overworld. exposed: no block above the player's
    // eye level.
    boolean overworld = world.getEnvironment() == World.Environment.NORMAL;
    int eyeY = player.getEyeLocation().getBlockY();
    // Exposed means the highest block in the column is at or below eye level; outside the
    // Overworld both exposed and sheltered are false, so storm and shelter never apply there.
    boolean exposed = overworld
        && world.getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ()) <= eyeY;
    // Sheltered: in the Overworld with a block above the eyes.
    boolean sheltered = overworld && !exposed;

    // Night cools fully in the open and by half under cover.
    if (overworld) {
      long time = world.getTime();
      // Night covers world time 13000 up to 22999 inclusive.
      if (time >= 13000L && time < 23000L) {
        t += add(factors, "night", exposed ? s.night : s.night / 2.0);
      }
    }

    // Storms reach exposed players: snow in cold biomes, rain in the rest, nothing in dry ones.
    // Either leaves the player wet.
    boolean snowing = false;
    // Example: a biome temperature of 0.1 gives snow, 0.5 gives rain, exactly 0.95 still gives
    // rain, and 1.0 gives nothing.
    if (exposed && world.hasStorm() && biomeTemp <= DRY_ABOVE) {
      if (biomeTemp < SNOW_BELOW) {
        snowing = true;
        t += add(factors, "snowstorm", s.snowstorm);
      } else {
        t += add(factors, "rain", s.rain);
      }
      // Math.max keeps a longer wet timer that is already running instead of shortening it.
      b.wetUntil = Math.max(b.wetUntil, now + (long) (s.wetSeconds * 1000));
    }
    if (player.isInWater()) {
      // Being in water resets the timer to the full duration; water and wet are exclusive, so a
      // swimmer never also gets the wet factor.
      b.wetUntil = now + (long) (s.wetSeconds * 1000);
      t += add(factors, "water", s.inWater);
    } else if (b.wetUntil > now) {
      t += add(factors, "wet", s.wet);
    }

    // Shelter warms a reading below comfort and shades one above it.
    if (sheltered && s.shelter != 0) {
      // Compared against the total so far, which includes storm and wetness but not blocks, held
      // items or clothing; a reading inside the band gets no shelter factor.
      if (t < s.model.comfortMin()) {
        t += add(factors, "shelter", s.shelter);
      } else if (t > s.model.comfortMax()) {
        t += add(factors, "shade", -s.shelter);
      }
    }

    // Blocks.
    double local = blocks(player, s);
    if (local != 0) {
      // The factor's key follows the sign of the net block effect, since warm and cold sources
      // have already been netted.
      t += add(factors, local > 0 ? "heat" : "cold-blocks", local);
    }

    // Held.
    double held = held(player.getInventory().getItemInMainHand(), s)
        + held(player.getInventory().getItemInOffHand(), s);
    if (held != 0) t += add(factors, "held", held);

    // Clothing warms in the cold, in the heat armor adds heat.
    if (t < s.model.comfortMin()) {
      double warmth = armor(player, s, true);
      // Clothing lifts the reading at most to the middle of the comfort band.
      double cap = Math.max(0.0, (s.model.comfortMin() + s.model.comfortMax()) / 2.0 - t);
      warmth = Math.min(warmth, cap);
      if (warmth > 0) t += add(factors, "clothing", warmth);
    } else if (t > s.model.comfortMax()) {
      double penalty = armor(player, s, false);
      if (penalty > 0) t += add(factors, "armor-heat", penalty);
    }

    // Meal.
    if (b.mealUntil > now && b.mealHeat != 0) t += add(factors, "meal", b.mealHeat);

    // Fire resistance pulls a hot reading down to the top of the comfort band.
    if (s.fireResistanceCools && t > s.model.comfortMax()
        && player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
      // This delta is always negative and lands the reading exactly on comfortMax.
      t += add(factors, "fire-resistance", s.model.comfortMax() - t);
    }

    // The copy stops later changes to the local list from reaching the returned breakdown.
    return new Reading(t, List.copyOf(factors), snowing, exposed);
  }

  /** Add a factor to the breakdown and return its value. */
  private static double add(List<Reading.Factor> factors, String key, double value) {
    factors.add(new Reading.Factor(key, value));
    return value;
  }

  /** Sum + dampen the block heat sources in readable chunks around the player. */
  private double blocks(Player player, Settings s) {
    // A zero radius or an empty block table skips the scan entirely.
    if (s.radius == 0 || s.heatBlocks.isEmpty()) return 0.0;
    World world = player.getWorld();
    Location c = player.getLocation();
    int cx = c.getBlockX(), cy = c.getBlockY(), cz = c.getBlockZ();
    int r = s.radius;
    // Warmth and cold are tallied separately so they partly cancel.
    double best = 0, sum = 0, worst = 0, sumCold = 0;
    for (int x = cx - r; x <= cx + r; x++) {
      for (int z = cz - r; z <= cz + r; z++) {
        // Shifting by 4 turns block coordinates into chunk coordinates; unreadable columns
        // contribute nothing.
        if (!tasks.readable(world, x >> 4, z >> 4)) continue;
        // Scans six layers, from two below the feet to three above.
        for (int y = cy - 2; y <= cy + 3; y++) {
          Block b = world.getBlockAt(x, y, z);
          Double value = s.heatBlocks.get(b.getType());
          if (value == null) continue;
          // Unlit lightable blocks are no source.
          BlockData data = b.getBlockData();
          if (data instanceof Lightable lit && !lit.isLit()) continue;
          double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz));
          // Linear falloff reaches zero at distance r + 1. Example: r = 4 and a value of 5 at
          // distance 2 gives 5 × (1 − 2/5) = 3. A zero result falls into the cold branch, where it
          // changes neither total.
          double v = value * Math.max(0, 1 - d / (r + 1));
          if (v > 0) {
            sum += v;
            best = Math.max(best, v);
          } else {
            sumCold += v;
            worst = Math.min(worst, v);
          }
        }
      }
    }
    // The strongest source counts fully and the rest count at 30%, capped at maxHeat. Example:
    // sources of 3, 2 and 1 give 3 + 0.3 × 3 = 3.9.
    double heat = Math.min(s.maxHeat, best + OTHER_SOURCES * (sum - best));
    // Mirrors the heat rule with the most negative source, floored at −maxHeat, so heat and cold
    // partly cancel in the sum.
    double cold = Math.max(-s.maxHeat, worst + OTHER_SOURCES * (sumCold - worst));
    return heat + cold;
  }

  /** Configured delta for a held item. */
  private static double held(ItemStack item, Settings s) {
    // Empty hands and unlisted materials add nothing.
    if (item == null || item.getType() == Material.AIR) return 0;
    return s.heldItems.getOrDefault(item.getType(), 0.0);
  }

  /** Worn-armor delta, looked up by material prefix. */
  private static double armor(Player player, Settings s, boolean cold) {
    double total = 0;
    for (ItemStack piece : player.getInventory().getArmorContents()) {
      if (piece == null) continue;
      String prefix = Settings.armorPrefix(piece.getType());
      if (prefix != null) {
        // Unknown prefixes and materials without one contribute zero.
        total += (cold ? s.clothingWarmth : s.clothingHeat).getOrDefault(prefix, 0.0);
      }
    }
    // A negative armor total is clamped to zero, so armor never cools in the cold or cools in the
    // heat.
    return Math.max(0, total);
  }
}
