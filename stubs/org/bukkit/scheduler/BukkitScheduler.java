// Stand-in for the Paper API: runs tasks on server ticks, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Consumer<BukkitTask> body, long delay, long period) {
        BukkitTask task = new BukkitTask(body, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable body, long delay, long period) {
        return runTaskTimer(plugin, task -> body.run(), delay, period);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable body, long delay) {
        return runTaskTimer(plugin, body, delay, 0L);
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextTick != currentTick) {
                continue;
            }
            task.nextTick += task.period;
            // A period of zero or less runs once here, while Paper's timer treats a period of zero
            // as one tick.
            task.cancelled = task.period <= 0;
            task.body.accept(task);
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
