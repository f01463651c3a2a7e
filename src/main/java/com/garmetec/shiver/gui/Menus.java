/*
 * Shows a read-only 45-slot menu with a target player's state, climate factors and, for the player
 * themselves, HUD mode buttons; views maps each viewer's UUID to the inventory they have open and
 * the player it shows. open builds a View, renders it and opens it; refresh renders again from the
 * latest Body, or closes the menu once the target or its body is gone. render rebuilds the whole
 * frame and writes only the changed slots. The event handlers cancel every click and drag in a
 * tracked menu, act on the close and HUD slots through tasks.entity, and drop the view on close or
 * quit.
 */
package com.garmetec.shiver.gui;

import com.garmetec.shiver.Messages;
import com.garmetec.shiver.Settings;
import com.garmetec.shiver.Shiver;
import com.garmetec.shiver.body.Body;
import com.garmetec.shiver.climate.Reading;
import com.garmetec.shiver.platform.Tasks;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Read-only 45-slot inventory showing a player's temperature state and its factors. HUD-mode
 * buttons appear only on the player's own menu and need {@code shiver.hud}.
 */
public final class Menus implements Listener {

  public static final int SIZE = 45;
  /**
   * Top row, centre of the first line.
   */
  private static final int STATE_SLOT = 4;
  /** Slots for the reading's factors, in order. */
  private static final int[] FACTOR_SLOTS =
      {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};
  /** Where the inactive notice is shown. */
  private static final int INACTIVE_SLOT = 22;
  /**
   * Each slot's index matches HudMode.values(); modes beyond the third get no button.
   */
  private static final int[] HUD_SLOTS = {39, 40, 41};
  /**
   * The last slot of the 45.
   */
  private static final int CLOSE_SLOT = 44;

  private final Shiver plugin;
  /** An open menu and the player it shows. */
  private record View(Inventory inventory, UUID target) {}

  /** viewer -> the menu they have open. */
  private final Map<UUID, View> views = new ConcurrentHashMap<>();

  public Menus(Shiver plugin) {
    this.plugin = plugin;
  }

  /** Build and open a menu for {@code target} to {@code viewer}. False when there is no body. */
  public boolean open(Player viewer, Player target) {
    // No body means nothing to show, and the caller receives false.
    Body body = plugin.bodies().get(target.getUniqueId());
    if (body == null) return false;
    Inventory inv =
        Bukkit.createInventory(null, SIZE, plugin.messages().get("gui.title", "player", target.getName()));
    View view = new View(inv, target.getUniqueId());
    render(view, viewer, target, body);
    // Registered before openInventory, so the close event for any earlier menu carries the old
    // inventory and leaves this new view in place.
    views.put(viewer.getUniqueId(), view);
    viewer.openInventory(inv);
    return true;
  }

  /** Redraw the menu {@code viewer} has open, if any. */
  public void refresh(Player viewer) {
    View view = views.get(viewer.getUniqueId());
    if (view == null) return;
    // Returns null once the target is offline.
    Player target = Bukkit.getPlayer(view.target());
    Body body = target == null ? null : plugin.bodies().get(target.getUniqueId());
    if (body == null) {
      // The two-argument remove only drops this exact view, not one that replaced it in the
      // meantime.
      views.remove(viewer.getUniqueId(), view);
      viewer.closeInventory();
      return;
    }
    render(view, viewer, target, body);
  }

  public void closeAll() {
    // The ConcurrentHashMap key set tolerates onClose removing entries while it is iterated; clear
    // then drops whatever is left.
    for (UUID id : views.keySet()) {
      Player p = Bukkit.getPlayer(id);
      if (p != null) p.closeInventory();
    }
    views.clear();
  }

  private void render(View view, Player viewer, Player target, Body body) {
    Settings s = plugin.settings();
    Messages m = plugin.messages();
    // Build the new frame, then write only the slots that actually changed.
    ItemStack[] items = new ItemStack[SIZE];
    // Fill every slot first, override below.
    ItemStack filler = item(s.guiItem("filler"), " ", List.of(), false);
    Arrays.fill(items, filler);
    String key = body.state.key();
    items[STATE_SLOT] = item(s.guiItem("state." + key),
        m.get("gui.state.name", "icon", m.get("icon." + key), "color", m.get("color." + key),
            "temp", plugin.format(body.reading.feels()), "state", m.get("state." + key)),
        m.list("gui.state.lore",
            "bar", plugin.bodies().bar(body), "warmth", Math.round(body.warmth),
            "tip", m.get("info.tip." + key)),
        false);

    // An inactive body shows only the notice, which takes slot 22 in place of the factor that
    // would go there.
    if (!body.active) {
      items[INACTIVE_SLOT] = item(s.guiItem("factor.inactive"),
          m.get("gui.inactive.name"), m.list("gui.inactive.lore"), false);
    } else {
      List<Reading.Factor> factors = body.reading.factors();
      // Limited by both lengths, so factors after the fourteenth are not shown.
      for (int i = 0; i < factors.size() && i < FACTOR_SLOTS.length; i++) {
        Reading.Factor f = factors.get(i);
        // The biome is an absolute temperature; every other factor is a delta and
        // shows its sign, so "rain -1.5" reads as the cooling it is.
        String value =
            f.key().equals("biome") ? plugin.format(f.value()) : plugin.formatDelta(f.value());
        items[FACTOR_SLOTS[i]] = item(s.guiItem("factor." + f.key()),
            m.get("gui.factor.name", "factor", m.get("info.factor." + f.key())),
            m.list("gui.factor.lore",
                "value", value,
                "sign", f.value() >= 0 ? m.get("info.warm-color") : m.get("info.cold-color")),
            false);
      }
    }

    if (hudButtons(viewer, target)) {
      Settings.HudMode[] modes = Settings.HudMode.values();
      for (int i = 0; i < modes.length && i < HUD_SLOTS.length; i++) {
        String mode = modes[i].name().toLowerCase(Locale.ROOT);
        // The current mode's button glints, so the selection is visible.
        boolean selected = body.hud == modes[i];
        items[HUD_SLOTS[i]] = item(s.guiItem("hud." + mode),
            m.get("gui.hud.name", "mode", m.get("hud.mode." + mode)),
            List.of(m.get(selected ? "gui.hud.selected" : "gui.hud.select")),
            selected);
      }
    }
    items[CLOSE_SLOT] = item(s.guiItem("close"), m.get("gui.close"), List.of(), false);
    Inventory inv = view.inventory();
    for (int slot = 0; slot < SIZE; slot++) {
      // only write slots whose item changed
      if (!items[slot].equals(inv.getItem(slot))) inv.setItem(slot, items[slot]);
    }
  }

  /** HUD buttons are self-only and need {@code shiver.hud}. */
  private static boolean hudButtons(Player viewer, Player target) {
    return viewer.getUniqueId().equals(target.getUniqueId()) && viewer.hasPermission("shiver.hud");
  }

  /** Build a display-only item with every item flag set. */
  public static ItemStack item(Material type, String name, List<String> lore, boolean glint) {
    ItemStack stack = new ItemStack(type);
    ItemMeta meta = stack.getItemMeta();
    // Without meta, for example for air, a bare stack is returned with no name or lore.
    if (meta == null) return stack;
    meta.setDisplayName(name);
    meta.setLore(lore);
    meta.addItemFlags(ItemFlag.values());
    // The enchant only adds the glint; its tooltip line is hidden by the flags above.
    Enchantment shine = glint ? glintEnchantment() : null;
    // If the registry has no such enchantment, the item is simply built without a glint.
    if (shine != null) meta.addEnchant(shine, 1, true);
    stack.setItemMeta(meta);
    return stack;
  }

  /** The enchantment used to give an item its glint. */
  public static Enchantment glintEnchantment() {
    return Registry.ENCHANTMENT.get(
        NamespacedKey.minecraft("unbreaking"));
  }

  @EventHandler
  public void onClick(InventoryClickEvent e) {
    if (!(e.getWhoClicked() instanceof Player player)) return;
    View view = views.get(player.getUniqueId());
    // Identity comparison limits handling to the viewer's own tracked menu; other inventories are
    // left untouched.
    if (view == null || e.getInventory() != view.inventory()) return;
    e.setCancelled(true); // nothing in here may ever be moved
    // Clicks in the viewer's own inventory stay cancelled but trigger nothing.
    if (e.getClickedInventory() != view.inventory()) return;
    int slot = e.getSlot();
    Tasks tasks = plugin.tasks();
    if (slot == CLOSE_SLOT) {
      click(player);
      // Closing is deferred through tasks.entity rather than done inside the click handler.
      tasks.entity(player, player::closeInventory);
      return;
    }
    for (int i = 0; i < HUD_SLOTS.length; i++) {
      // The bounds check covers a HUD slot that has no matching mode.
      if (slot != HUD_SLOTS[i] || i >= Settings.HudMode.values().length) continue;
      // A stale view (target gone or the permission lost) must not change the HUD.
      Player target = Bukkit.getPlayer(view.target());
      // Permission and target are checked again at click time, not only when the buttons were
      // drawn.
      if (target == null || !hudButtons(player, target)) return;
      Settings.HudMode mode = Settings.HudMode.values()[i];
      click(player);
      // setHud runs before refresh, so the redrawn buttons show the new selection.
      tasks.entity(player, () -> {
        plugin.bodies().setHud(player, mode);
        refresh(player);
      });
      return;
    }
  }

  /** Play the menu's click sound, if one is configured. */
  private void click(Player player) {
    String sound = plugin.settings().clickSound;
    // A null or empty clickSound turns the sound off.
    if (sound != null && !sound.isEmpty()) {
      player.playSound(player.getLocation(), sound, 0.6f, 1.0f);
    }
  }

  @EventHandler
  public void onDrag(InventoryDragEvent e) {
    View view = views.get(e.getWhoClicked().getUniqueId());
    // Drags are cancelled only in the viewer's tracked menu.
    if (view != null && e.getInventory() == view.inventory()) e.setCancelled(true);
  }

  @EventHandler
  public void onClose(InventoryCloseEvent e) {
    UUID id = e.getPlayer().getUniqueId();
    View view = views.get(id);
    // Closing an older menu that has already been replaced does not remove the newer view.
    if (view != null && e.getInventory() == view.inventory()) views.remove(id, view);
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent e) {
    views.remove(e.getPlayer().getUniqueId()); // the view must not outlive the player's session
  }
}
