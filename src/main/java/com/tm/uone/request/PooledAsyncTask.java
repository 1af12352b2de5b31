/*
 * Base for background tasks that run on one shared static thread pool instead of AsyncTask's
 * default executor, started through executeTask.
 */
package com.tm.uone.request;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class PooledAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final int DEFAULT_THREAD_COUNT = 1;
    /**
     * On a 4-core device the pool keeps 5 core threads and queues up to 128 tasks. It adds
     * threads, up to 9, only once the queue is full, and beyond that new tasks are rejected.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + DEFAULT_THREAD_COUNT;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + DEFAULT_THREAD_COUNT;
    private static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<>(128);

    /**
     * Threads above the core size stay alive for 1 second when idle.
     */
    private static final Executor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, POOL_QUEUE);


    /**
     * Callers must allow for null: a rejected task, or one already started, returns null instead
     * of throwing, and none of its callbacks will run.
     */
    public PooledAsyncTask<Params, Progress, Result> executeTask(Params... params) {
        try {
            if(Build.VERSION.SDK_INT < 14) {
                return (PooledAsyncTask<Params, Progress, Result>) super.execute(params);
            } else {
                return (PooledAsyncTask<Params, Progress, Result>) super.executeOnExecutor(EXECUTOR, params);
            }
        } catch(Exception e) {
            // the task could not be started; null is returned
        }
        return null;
    }

}
