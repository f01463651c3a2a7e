/* Stand-in for the Paper API: the materials Shiver's code and config name, and a few more. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false, false), STONE, DIRT, GRASS_BLOCK, OAK_PLANKS, OAK_LEAVES, OAK_SIGN, NETHERRACK,
    WATER(false, false), LAVA(false, false), FIRE(false, false), WALL_TORCH(false, false),
    CAMPFIRE(true, true), SOUL_CAMPFIRE(true, true), FURNACE(true, true), MAGMA_BLOCK, TORCH, LANTERN,
    ICE, PACKED_ICE, BLUE_ICE, SNOW_BLOCK, SNOWBALL, LAVA_BUCKET, WATER_BUCKET, MILK_BUCKET,
    MUSHROOM_STEW, RABBIT_STEW, BEETROOT_SOUP, SUSPICIOUS_STEW, BAKED_POTATO, MELON_SLICE, APPLE,
    HONEY_BOTTLE, COD, PAPER, NAME_TAG, BARRIER, BLAZE_POWDER, CLOCK, FIRE_CHARGE, GRAY_DYE,
    LIGHT_GRAY_DYE, LIME_DYE, GRAY_STAINED_GLASS_PANE, MAGMA_CREAM, WET_SPONGE, WHITE_BANNER,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS;

    private final boolean item;
    /** Blocks that can be switched on and off (their block data is Lightable). */
    public final boolean lightable;

    Material() {
        this(true, false);
    }

    Material(boolean item, boolean lightable) {
        this.item = item;
        this.lightable = lightable;
    }

    public boolean isItem() {
        return item;
    }

    /** By name, in any case, with or without the minecraft: prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
