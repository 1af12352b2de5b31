/*
 * Pairs a scheduled future with the runnable it runs, so callers can query or cancel the task and
 * still reach the runnable.
 */
package com.tm.uone.schedual;

import java.util.concurrent.ScheduledFuture;

/**
 * 
 * 调度器中的定时任务
 * 
 */
public class ScheduledTask {

    private final ScheduledFuture<?> future;
    private final Runnable runnable;

    public ScheduledTask(ScheduledFuture<?> future, Runnable runnable) {
        this.future   = future;
        this.runnable = runnable;
    }
    /**
     * 定时任务对象中封装的任务
     * @return Runnable 
     */
    public Runnable getRunnable() {
        return this.runnable;
    }
    /**
     * 判断该定时任务是否已经被取消(在整个调度器停止后，所有定时任务都会被取消)
     */
    public boolean isCancelled() {
        return this.future.isCancelled();
    }
    /**
     * 判断该定时任务是否已经执行完毕(即是否已经运行完毕了)
     */
    public boolean isDone() {
        return this.future.isDone();
    }
    /**
     * 取消该定时任务
     * @return boolean true表示成功取消，false表示取消失败
     */
    public boolean cancelTask() {
        // Passes true, so a run in progress is interrupted; after cancelling, isCancelled and
        // isDone both report true.
        return this.future.cancel(true);
    }
}
