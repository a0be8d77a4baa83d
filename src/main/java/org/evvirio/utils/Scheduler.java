/*
 * Runs tasks against a tick counter that advances once per tick call. Each task records the
 * absolute tick at which it next fires. On every tick, each due task runs inline or on the common
 * async pool; one-shot tasks are then removed and cyclic ones are replaced by a copy due one
 * interval later. Tasks live in a concurrent map keyed by an increasing id, which the schedule
 * methods return for use with resetTask.
 */
package org.evvirio.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

import org.slf4j.LoggerFactory;

public class Scheduler {
    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(Scheduler.class);
    private static final Scheduler INSTANCE = new Scheduler();
    private final ConcurrentHashMap<Integer, ScheduledTask> tasks = new ConcurrentHashMap<>();
    private int currentTick = 0;
    private int taskIdCounter = 0;

    public static Scheduler getInstance() {
        return INSTANCE;
    }

    public int schedule(Runnable task, int delay) {
        // Delay counts from the current tick: at tick 10 with delay 20, the task fires in the tick
        // call that reaches 30.
        return addTask(task, delay, 0, false, false);
    }

    public int scheduleAsync(Runnable task, int delay) {
        return addTask(task, delay, 0, false, true);
    }

    public int scheduleCyclic(Runnable task, int delay, int intervalTicks) {
        return addTask(task, delay, intervalTicks, true, false);
    }

    public int scheduleCyclicAsync(Runnable task, int delay, int intervalTicks) {
        return addTask(task, delay, intervalTicks, true, true);
    }

    private int addTask(Runnable task, int delay, int intervalTicks, boolean cyclic, boolean async) {
        int taskId = taskIdCounter++;

        ScheduledTask scheduledTask = new ScheduledTask(task, intervalTicks, cyclic, async, currentTick + delay);

        tasks.put(taskId, scheduledTask);

        return taskId;
    }

    /**
     * Moves a task's next run to the current tick plus its interval, so a one-shot task with
     * interval zero fires on the next tick; unknown ids are ignored.
     */
    public void resetTask(int taskId) {
        ScheduledTask task = tasks.remove(taskId);

        if (task != null) {
            tasks.put(taskId, task.next(currentTick));
        }
    }

    public void tick(class_310 ignoredClient) {
        currentTick++;

        Iterator<Map.Entry<Integer, ScheduledTask>> iterator = tasks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, ScheduledTask> entry = iterator.next();
            ScheduledTask task = entry.getValue();

            if (currentTick >= task.nextExecutionTick) {
                try {
                    if (task.async) {
                        // Errors thrown inside async tasks surface in the returned future, not in
                        // this catch.
                        CompletableFuture.runAsync(task.runnable);
                    } else {
                        task.runnable.run();
                    }
                } catch (Exception e) {
                    LOGGER.error("Error Occurred while running a scheduled task: {}", e.getMessage());
                }

                if (task.cyclic) {
                    // Replacing the current entry's value while iterating is allowed on a
                    // ConcurrentHashMap.
                    tasks.put(entry.getKey(), task.next(currentTick));
                } else {
                    iterator.remove();
                }
            }
        }
    }

    public record ScheduledTask(Runnable runnable, int intervalTicks, boolean cyclic, boolean async, int nextExecutionTick) {
        public ScheduledTask next(int currentTick) {
            return new ScheduledTask(this.runnable, intervalTicks, cyclic, async, currentTick + intervalTicks);
        }

    }
}
