// Stand-in for Bukkit's EventPriority: handlers are called in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
