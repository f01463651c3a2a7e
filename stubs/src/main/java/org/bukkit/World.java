/*
 * Stand-in for the Paper API: a flat world whose top block is at y 63, every chunk loaded, one
 * biome temperature, a clock and a storm switch. Placed blocks are kept in a map.
 */
package org.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    public static final int GROUND = 63;

    private final String name;
    private final Environment environment;
    public double biomeTemperature;
    private long time;
    private boolean storm;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<List<Integer>> unlit = new HashSet<>();

    public World(String name, Environment environment, double biomeTemperature) {
        this.name = name;
        this.environment = environment;
        this.biomeTemperature = biomeTemperature;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time % 24000;
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public Location getSpawnLocation() {
        // Fixed at 0.5, 64, 0.5 above the flat ground, where Bukkit returns the spawn set for the
        // world.
        return new Location(this, 0.5, GROUND + 1, 0.5);
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material typeAt(int x, int y, int z) {
        Material placed = blocks.get(List.of(x, y, z));
        return placed != null ? placed : y == GROUND ? Material.GRASS_BLOCK : y < GROUND ? Material.DIRT : Material.AIR;
    }

    public boolean litAt(int x, int y, int z) {
        return !unlit.contains(List.of(x, y, z));
    }

    public void setBlock(int x, int y, int z, Material type, boolean lit) {
        blocks.put(List.of(x, y, z), type);
        if (lit) unlit.remove(List.of(x, y, z));
        else unlit.add(List.of(x, y, z));
    }

    public int getHighestBlockYAt(int x, int z) {
        int top = GROUND;
        for (var e : blocks.entrySet()) {
            List<Integer> p = e.getKey();
            if (p.get(0) == x && p.get(2) == z && e.getValue() != Material.AIR) top = Math.max(top, p.get(1));
        }
        return top;
    }

    /** Every player in this world sees it. */
    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double speed) {
        // Distance is not checked here, unlike Paper, which sends particles only to players near
        // the spot.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getWorld() == this) p.spawnParticle(particle, at, count, dx, dy, dz, speed);
        }
    }
}
