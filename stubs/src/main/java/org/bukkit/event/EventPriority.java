/* Stand-in for the Paper API: handlers run in this order. */
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
