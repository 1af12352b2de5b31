/*
 * Runs fixed-rate tasks on a two-thread pool and wraps each future in a ScheduledTask. Both
 * scheduling methods reject null tasks and return null once shutdown has been called. After
 * shutdown, delayed and periodic tasks already queued do not run.
 */
package com.tm.uone.schedual;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 *定时任务调度器
 * 
 */
public class TaskScheduler {

    private ScheduledThreadPoolExecutor executor  = null;
    
    public TaskScheduler(){
        executor = new ScheduledThreadPoolExecutor(2);
        // 禁止关闭时执行之前的延迟任务
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        // 禁止关闭时执行之前的固定间隔任务
        executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    }
    
    public void shutdown() {
        if (!this.executor.isShutdown()) {
            this.executor.shutdown();
        }
    }
    /**
     * 开启一个定时任务，以一定的时间间隔定时执行任务
     * @param task 执行的任务
     * @param interval 执行间隔，单位：毫秒
     * @return ScheduledTask 定时任务对象
     */
    public ScheduledTask scheduleRepeating(Runnable task, int interval) {
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        if (this.executor.isShutdown()) {

            return null;
        }

        // Starts immediately and repeats every interval ms. An interval of zero or less makes the
        // executor throw IllegalArgumentException. A run that outlasts the interval delays the
        // next one instead of overlapping it.
        ScheduledFuture<?> scheduleTask = this.executor.scheduleAtFixedRate(task, 0, interval, TimeUnit.MILLISECONDS);
        ScheduledTask scheduled = new ScheduledTask(scheduleTask, task);
        return scheduled;
    }
    
    /**
     * 开启定时任务，只有在 PeriodicTask.getInitialDelay() 的时间之后开始执行，且每隔 PeriodicTask.getPeriod() 
     * 时间间隔执行该任务
     * @param task  待执行的任务
     * @return ScheduledTask 定时任务对象
     */
    public ScheduledTask scheduleTask(PeriodicTask task) {
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        if (this.executor.isShutdown()) {

            return null;
        }

        // Delay and period are read from the task once here; if a run throws, later runs of that
        // task are suppressed.
        ScheduledFuture<?> scheduleTask = this.executor.scheduleAtFixedRate(task, task.getInitialDelay(), task.getPeriod(), TimeUnit.MILLISECONDS);
        ScheduledTask scheduled = new ScheduledTask(scheduleTask, task);
        return scheduled;
    }
}
