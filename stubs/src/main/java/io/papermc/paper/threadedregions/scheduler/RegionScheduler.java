/* Stand-in for Folia's region scheduler: runs on the stand-in's one tick loop. */
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class RegionScheduler {

    public void execute(Plugin plugin, Location location, Runnable task) {
        Bukkit.getServer().schedule(t -> task.run(), 1, 0);
    }
}
