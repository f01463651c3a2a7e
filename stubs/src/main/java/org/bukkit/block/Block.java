/* Stand-in for the Paper API: one block of a stand-in World. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;

public record Block(World world, int x, int y, int z) {

    public Material getType() {
        return world.typeAt(x, y, z);
    }

    /** The biome temperature; one biome a world. */
    public double getTemperature() {
        return world.biomeTemperature;
    }

    public BlockData getBlockData() {
        if (!getType().lightable) return new BlockData() { };
        return (Lightable) () -> world.litAt(x, y, z);
    }
}
