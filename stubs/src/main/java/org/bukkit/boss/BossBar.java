/* Stand-in for the Paper API: a boss bar; the server prints it for its players at the end of a tick in which it changed. */
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BossBar {

    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private double progress = 1;
    private boolean visible = true;

    public BossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    private void changed() {
        Bukkit.getServer().changedBars.add(this);
    }

    public void addPlayer(Player player) {
        // A player added twice is listed and printed twice here; Bukkit keeps each player once.
        players.add(player);
        changed();
    }

    public void removeAll() {
        // Prints nothing, unlike Bukkit, which hides the bar from these players at once.
        players.clear();
    }

    public void setTitle(String title) {
        if (!title.equals(this.title)) changed();
        this.title = title;
    }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("progress must be between 0.0 and 1.0");
        if (progress != this.progress) changed();
        this.progress = progress;
    }

    public void setColor(BarColor color) {
        if (color != this.color) changed();
        this.color = color;
    }

    public void setVisible(boolean visible) {
        if (visible != this.visible) changed();
        this.visible = visible;
    }

    /** title | progress | colour | visible, for each player. */
    public void show() {
        for (Player p : players) {
            Bukkit.getServer().print(String.format(Locale.ROOT, "[bossbar %s] %s | %.2f | %s | %s",
                    p.getName(), title, progress, color, visible));
        }
    }
}
