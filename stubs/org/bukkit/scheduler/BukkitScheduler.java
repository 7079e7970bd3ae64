// Stand-in for Bukkit's scheduler: tasks run on the server's ticks, twenty a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(Plugin plugin, Runnable runnable) {
        tasks.add(new Task(plugin, runnable, currentTick + 1, 0));
    }

    /**
     * A delay of 0 never runs here, since tick() increments first, while Bukkit runs it next tick;
     * Bukkit also repeats period 0 every tick, whereas here it runs once.
     */
    public void runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        tasks.add(new Task(plugin, runnable, currentTick + delay, period));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextTick == currentTick && tasks.contains(task)) {
                task.runnable.run();
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    private static class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private long nextTick;
        private final long period;

        Task(Plugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }
}
