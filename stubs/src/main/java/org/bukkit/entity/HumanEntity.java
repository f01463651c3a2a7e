/* Stand-in for the Paper API: an entity with an inventory and an open menu. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private Inventory open;

    public HumanEntity(String name, UUID id, Location location) {
        super(id, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    /** The menu on screen, or null. */
    public Inventory getOpenInventory() {
        return open;
    }

    /** Closes the menu open before, then shows this one. */
    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
        inventory.print(name);
    }

    public void closeInventory() {
        if (open == null) return;
        Inventory was = open;
        open = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, was));
        Bukkit.getServer().print("[menu " + name + "] closed");
    }
}
