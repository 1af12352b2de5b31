/*
 * Base for tasks handed to TaskScheduler.scheduleTask, which reads the delay and period once when
 * scheduling; run simply calls runTask.
 */
package com.tm.uone.schedual;

/**
 * 
 *定时任务对象的基类
 * 
 */
public abstract class PeriodicTask implements Runnable {
    /**
     * 定时器启动间隔，单位ms
     * @return long
     */
    protected abstract long getPeriod();
    /**
     * 定时器启动延迟，单位ms
     * @return long
     */
    protected abstract long getInitialDelay();
    /**
     * 启动的定时任务
     */
    protected abstract void runTask();

    @Override
    public void run() {
        runTask();
    }
}
