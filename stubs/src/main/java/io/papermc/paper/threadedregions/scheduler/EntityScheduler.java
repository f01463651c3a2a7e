/* Stand-in for Folia's entity scheduler: runs on the stand-in's one tick loop. */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return Bukkit.getServer().schedule(task::accept, 1, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
            long delay, long period) {
        return Bukkit.getServer().schedule(task::accept, delay, period);
    }
}
