/* Stand-in for Folia's scheduler API. */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
