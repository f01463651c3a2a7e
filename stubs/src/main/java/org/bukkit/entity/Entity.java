/* Stand-in for the Paper API: something with a place in a world. */
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID id;
    protected Location location;

    public Entity(UUID id, Location location) {
        this.id = id;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location to) {
        location = to;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Online players in the same world within the box, this one left out. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p != this && p.getWorld() == getWorld()
                && Math.abs(p.location.getX() - location.getX()) <= x
                && Math.abs(p.location.getY() - location.getY()) <= y
                && Math.abs(p.location.getZ() - location.getZ()) <= z).map(p -> (Entity) p).toList();
    }

    /** Folia's scheduler for this entity. */
    public EntityScheduler getScheduler() {
        return new EntityScheduler();
    }
}
