/*
 * Stand-in for the Paper (or, in Folia mode, Folia) server: holds the worlds, the players, the
 * plug-in manager, the commands and the tick loop, and prints what players see and hear.
 */
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.boss.BossBar;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {

    /** A scheduled task on the one tick loop, for either platform's scheduler. */
    public static final class Task implements BukkitTask, ScheduledTask {
        private long next;
        private final long period;
        private final Consumer<Task> work;
        private boolean cancelled;

        Task(long next, long period, Consumer<Task> work) {
            this.next = next;
            this.period = period;
            this.work = work;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    public final boolean folia;
    /** The working directory: plug-ins keep their data in plugins/NAME/ below it. */
    public final File root;
    private final PrintStream out;
    public final Map<String, World> worlds = new LinkedHashMap<>();
    /** Every player who ever joined, by name, so their persistent data survives quit and join. */
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    /** Permission name to its plugin.yml default: true, false, op or not op. */
    public final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    /** PlaceholderAPI's expansions by identifier. */
    public final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();
    public final Set<BossBar> changedBars = new LinkedHashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    private final BukkitScheduler scheduler = new BukkitScheduler() {
        @Override
        public BukkitTask runTask(org.bukkit.plugin.Plugin plugin, Runnable task) {
            return runTaskTimer(plugin, task, 1, 0);
        }

        @Override
        public BukkitTask runTaskTimer(org.bukkit.plugin.Plugin plugin, Runnable task, long delay, long period) {
            return schedule(t -> task.run(), delay, period);
        }
    };

    public Server(File root, PrintStream out, boolean folia) {
        this.root = root;
        this.out = out;
        this.folia = folia;
        worlds.put("world", new World("world", World.Environment.NORMAL, 0.8));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER, 2.0));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END, 0.5));
        Bukkit.setServer(this);
    }

    public void print(String line) {
        out.println(line);
        out.flush();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** Folia has no Bukkit scheduler. */
    public BukkitScheduler getScheduler() {
        if (folia) throw new UnsupportedOperationException("Folia has no BukkitScheduler");
        return scheduler;
    }

    public RegionScheduler getRegionScheduler() {
        return new RegionScheduler();
    }

    /** One tick loop owns every chunk. */
    public boolean isOwnedByCurrentRegion(World world, int chunkX, int chunkZ) {
        return true;
    }

    public Task schedule(Consumer<Task> work, long delay, long period) {
        Task task = new Task(tick + Math.max(1, delay), period, work);
        tasks.add(task);
        return task;
    }

    /**
     * One game tick: world time advances, due tasks run, each online player thaws by 2 freeze
     * ticks, and changed boss bars are shown.
     */
    public void tick() {
        tick++;
        for (World w : worlds.values()) w.setTime(w.getTime() + 1);
        for (Task task : List.copyOf(tasks)) {
            if (task.cancelled || task.next > tick) continue;
            task.work.accept(task);
            if (task.period > 0) task.next += task.period;
            else task.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
        for (Player p : getOnlinePlayers()) p.setFreezeTicks(p.getFreezeTicks() - 2);
        for (BossBar bar : List.copyOf(changedBars)) bar.show();
        changedBars.clear();
    }
}
