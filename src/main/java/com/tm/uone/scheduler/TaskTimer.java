/*
 * Wraps a single java.util.Timer so that only one schedule is live at a time: each schedule call
 * cancels the previous Timer and creates a new one, replacing the earlier schedule. A null task
 * still creates a Timer but schedules nothing. cancel stops and clears both the timer and the
 * task, and any exception it raises is only printed.
 */
package com.tm.uone.scheduler;

import java.util.Timer;
import java.util.TimerTask;

public class TaskTimer {
    private Timer timer;
    private TimerTask task;

    public TaskTimer() {
        timer = null;
        task = null;
    }

    public void scheduleOnce(TimerTask timerTask, long millisecond) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = timerTask;
        if (task != null) {
            timer.schedule(task, millisecond);
        }

    }

    public void schedulePeriodic(TimerTask timerTask, int firstTime, int period) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = timerTask;
        if (task != null) {
            timer.schedule(task, firstTime, period);
        }

    }

    public void cancel() {
        try {
            if (timer != null) {
                timer.cancel();
                // Purging after cancel drops the cancelled tasks from the timer's queue before the
                // reference is released.
                timer.purge();
                timer = null;
            }

            if (task != null) {
                task.cancel();
                task = null;
            }
        } catch (Exception e) {
            System.out.print(e.toString());
        }
    }
}
