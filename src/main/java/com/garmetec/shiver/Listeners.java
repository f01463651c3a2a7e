/*
 * Keeps each player's tracked body in step with game events. Join and quit add and remove the
 * player from plugin.bodies(), and eating a configured food changes the body. Death swaps in a
 * temperature death message when temperature damage was recent, and respawn resets the body. Every
 * handler looks the body up by player UUID and does nothing when none is tracked.
 */
package com.garmetec.shiver;

import com.garmetec.shiver.body.Body;
import com.garmetec.shiver.body.BodyModel;
import com.garmetec.shiver.body.BodyState;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

final class Listeners implements Listener {

    /**
     * Milliseconds allowed between the last temperature damage and the death for the death to
     * count as caused by it.
     */
    private static final long DEATH_WINDOW = 1_500L;

    private final Shiver plugin;

    Listeners(Shiver plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        plugin.bodies().join(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        plugin.bodies().leave(e.getPlayer());
    }

    /**
     * MONITOR with ignoreCancelled means this only reacts to consumptions that no other listener
     * cancelled, after they have all run.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onConsume(PlayerItemConsumeEvent e) {
        Settings.Food food = plugin.settings().food.get(e.getItem().getType());
        Body body = plugin.bodies().get(e.getPlayer().getUniqueId());
        if (food == null || body == null) return;
        body.warmth = BodyModel.clamp(body.warmth + food.warmth());
        if (food.seconds() > 0 && food.heat() != 0) {
            body.mealHeat = food.heat();
            // Multiplying before the cast keeps fractions, so 12.5 seconds gives now + 12500 ms.
            body.mealUntil = System.currentTimeMillis() + (long) (food.seconds() * 1000);
        }
        // Warmth 5 and heat -2 sum to 3, so the warm message is sent; only a negative sum picks
        // the cool one.
        String key = food.warmth() + food.heat() >= 0 ? "food.warm" : "food.cool";
        e.getPlayer().sendMessage(plugin.messages().get(key, "seconds", Math.round(food.seconds())));
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        Body body = plugin.bodies().get(p.getUniqueId());
        if (body == null || body.lastDamageCause == null) return;
        // Damage 1.2 s before death gets the custom message; damage 2 s before keeps the default
        // one.
        if (System.currentTimeMillis() - body.lastDamage > DEATH_WINDOW) return;
        String key = body.lastDamageCause == BodyState.HEATSTROKE ? "death.heatstroke" : "death.hypothermia";
        e.setDeathMessage(plugin.messages().get(key, "player", p.getName()));
        // Clearing the cause makes a later death return early unless new temperature damage sets
        // it again.
        body.lastDamageCause = null;
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        Body body = plugin.bodies().get(e.getPlayer().getUniqueId());
        if (body != null) plugin.bodies().reset(body);
    }
}
