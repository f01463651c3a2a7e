/*
 * Lets the same scheduling calls run on Paper and Folia. A static probe detects Folia once, and
 * only then does the constructor resolve the Folia scheduler methods by reflection, leaving them
 * null on Paper. Each public method branches on that flag, using the Bukkit scheduler on Paper and
 * the cached Method objects on Folia. Because the reflective branches run only when FOLIA is true,
 * they can rely on those fields being set.
 */
package com.garmetec.shiver.platform;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Folia capability shim. The Folia schedulers are resolved once, reflectively, instead of
 * referencing the Folia-only {@code io.papermc.paper.threadedregions} classes (which do not
 * exist on Paper and would break class loading there).
 */
public final class Tasks {

    /**
     * Evaluated once at class initialisation; the mere presence of this class is what marks the
     * server as Folia.
     */
    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    private final Plugin plugin;

    private final Method entityScheduler;   /* Entity#getScheduler → EntityScheduler */
    private final Method entityTimer;       /* EntityScheduler#runAtFixedRate(Plugin, Consumer<Task>, Runnable, long, long) */
    private final Method entityRun;         /* EntityScheduler#run(Plugin, Consumer<Task>, Runnable) */
    private final Method cancel;            /* ScheduledTask#cancel() */

    private final Method regionScheduler;   /* Server#getRegionScheduler → RegionScheduler */
    private final Method regionExecute;     /* RegionScheduler#execute(Plugin, Location, Runnable) */
    private final Method ownsChunk;         /* Server#isOwnedByCurrentRegion(World, int, int) */

    public Tasks(Plugin plugin) {
        this.plugin = plugin;
        if (!FOLIA) {
            // Final fields must all be definitely assigned before the early return, so every one
            // is set to null here.
            entityScheduler = entityTimer = entityRun = cancel = null;
            regionScheduler = regionExecute = ownsChunk = null;
            return;
        }
        try {
            Class<?> entitySched = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
            Class<?> regionSched = Class.forName("io.papermc.paper.threadedregions.scheduler.RegionScheduler");
            Class<?> scheduledTask = Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");

            entityScheduler = Entity.class.getMethod("getScheduler");
            entityTimer = entitySched.getMethod("runAtFixedRate", Plugin.class, Consumer.class,
                    Runnable.class, long.class, long.class);
            entityRun = entitySched.getMethod("run", Plugin.class, Consumer.class, Runnable.class);
            cancel = scheduledTask.getMethod("cancel");
            regionScheduler = Server.class.getMethod("getRegionScheduler");
            regionExecute = regionSched.getMethod("execute", Plugin.class, Location.class, Runnable.class);
            ownsChunk = Server.class.getMethod("isOwnedByCurrentRegion", World.class, int.class, int.class);
        } catch (ReflectiveOperationException e) {
            // Failing here means no instance ever exists with only some of the Folia methods
            // resolved.
            throw new IllegalStateException("Folia detected but its scheduler API is missing", e);
        }
    }

    public static boolean folia() { return FOLIA; }

    /** A handle that cancels a scheduled repeating task on either platform. */
    public interface Handle {
        void cancel();
    }

    /**
     * Repeating task bound to {@code entity}. On Paper this is a global timer; on Folia it is
     * owned by the entity's region and reschedules there, returning null if the scheduler
     * refuses the task.
     */
    public Handle entityTimer(Entity entity, Runnable work, long delay, long period) {
        if (!FOLIA) {
            // Delay and period are clamped to at least one tick on both platforms, e.g. a delay of
            // 0 becomes 1.
            BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, work, Math.max(1, delay), Math.max(1, period));
            return task::cancel;
        }
        try {
            Object scheduler = entityScheduler.invoke(entity);
            // Folia passes the scheduled task to the callback; the wrapper ignores it and just
            // runs the work.
            Consumer<Object> body = task -> work.run();
            // Long arguments are boxed to match the long parameters, and null is passed as the
            // retired callback.
            Object task = entityTimer.invoke(scheduler, plugin, body, null, Math.max(1L, delay), Math.max(1L, period));
            // Callers must check for null, because the Folia branch can return no handle at all.
            if (task == null) return null;
            return () -> {
                // Reflective failures during cancel are swallowed, so Handle.cancel never throws.
                try { cancel.invoke(task); } catch (ReflectiveOperationException ignored) { }
            };
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia entity scheduler failed", e);
        }
    }

    /** One-shot task bound to {@code entity}'s region (its callback may touch that entity). */
    public void entity(Entity entity, Runnable work) {
        if (!FOLIA) { Bukkit.getScheduler().runTask(plugin, work); return; }
        try {
            Object scheduler = entityScheduler.invoke(entity);
            Consumer<Object> body = task -> work.run();
            // The returned task is discarded, so a refused schedule means the work simply never
            // runs.
            entityRun.invoke(scheduler, plugin, body, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia entity scheduler failed", e);
        }
    }

    /** One-shot task on the region owning {@code location}. */
    public void at(Location location, Runnable work) {
        if (!FOLIA) { Bukkit.getScheduler().runTask(plugin, work); return; }
        try {
            Object scheduler = regionScheduler.invoke(Bukkit.getServer());
            // The location alone decides which region thread executes the work.
            regionExecute.invoke(scheduler, plugin, location, work);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia region scheduler failed", e);
        }
    }

    /** True when the chunk is loaded AND this thread owns it (always true region-less on Paper). */
    public boolean readable(World world, int chunkX, int chunkZ) {
        // The loaded check comes first on both platforms, so an unloaded chunk is never queried
        // for ownership.
        if (!world.isChunkLoaded(chunkX, chunkZ)) return false;
        if (!FOLIA) return true;
        try {
            return (Boolean) ownsChunk.invoke(Bukkit.getServer(), world, chunkX, chunkZ);
        } catch (ReflectiveOperationException e) {
            // Unlike the other methods, a reflective failure here reports the chunk as unreadable
            // instead of throwing.
            return false;
        }
    }

    private static boolean classExists(String name) {
        // Only a missing class counts as absent; other errors from loading or initialising the
        // class propagate.
        try { Class.forName(name); return true; } catch (ClassNotFoundException e) { return false; }
    }
}
