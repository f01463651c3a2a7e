/*
 * Stand-in for the Paper API: a player. What the player would see or hear is printed by the
 * stand-in server, a line each.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffectType;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) Bukkit.getServer().print("[actionbar " + getName() + "] " + text);
            else Player.this.sendMessage(text);
        }
    }

    private final Spigot spigot = new Spigot();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<String, Boolean> permissions = new HashMap<>();
    public final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);
    public boolean online, op, inWater;
    private boolean dead;
    private double health = 20;
    private float exhaustion;
    private int freezeTicks;

    public Player(String name, Location location) {
        // Always the offline-mode UUID derived from the name; an online-mode server gives the
        // account's own UUID instead.
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
    }

    public Spigot spigot() {
        return spigot;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) Bukkit.getServer().print("[to " + getName() + "] " + line);
    }

    /** An explicit grant or denial first, else the permission's plugin.yml default (op when none). */
    @Override
    public boolean hasPermission(String name) {
        Boolean set = permissions.get(name);
        if (set != null) return set;
        // Only "not op" and "!op" deny ops here; Bukkit also accepts "notop" and other spellings,
        // which fall to the op default in this stub.
        return switch (Bukkit.getServer().permissionDefaults.getOrDefault(name, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.contains(type);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public Location getEyeLocation() {
        // A fixed 1.62 above the feet, while the game lowers the eye when the player sneaks or
        // swims.
        return getLocation().add(0, 1.62, 0);
    }

    public double getHealth() {
        return health;
    }

    /** Health taken to 0 kills the player. */
    public void damage(double amount) {
        if (dead) return;
        // No damage event, armour or game-mode check here, unlike Paper.
        health = Math.max(0, health - amount);
        if (health <= 0) die(getName() + " died");
    }

    /** Fires the death event, then prints the death message it ends with. */
    public void die(String message) {
        dead = true;
        health = 0;
        PlayerDeathEvent event = new PlayerDeathEvent(this, message);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null) Bukkit.getServer().print("[death] " + event.getDeathMessage());
    }

    public void respawn() {
        dead = false;
        health = 20;
        freezeTicks = 0;
        teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
        Bukkit.getServer().getPluginManager().callEvent(new PlayerRespawnEvent(this));
    }

    public float getExhaustion() {
        return exhaustion;
    }

    public void setExhaustion(float value) {
        exhaustion = value;
    }

    public int getFreezeTicks() {
        return freezeTicks;
    }

    public void setFreezeTicks(int ticks) {
        // Clamps into 0..140, where Paper throws on a negative count.
        freezeTicks = Math.max(0, Math.min(getMaxFreezeTicks(), ticks));
    }

    public int getMaxFreezeTicks() {
        return 140;
    }

    public void playSound(Location at, String sound, float volume, float pitch) {
        Bukkit.getServer().print("[sound " + getName() + "] " + sound + " " + volume + " " + pitch);
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double speed) {
        Bukkit.getServer().print("[particle " + getName() + "] " + particle + " x" + count);
    }
}
