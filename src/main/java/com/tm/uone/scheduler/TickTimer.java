/*
 * Runs many periodic timers off one shared 200 ms tick. A background TickThread sleeps one
 * interval at a time and then posts an empty message to a Handler. That Handler runs on the thread
 * whose Looper was current when the static queue was created; it counts down every running timer
 * and calls a timer's listener when its count reaches zero. TickQueue defers additions made during
 * dispatch to a pending list and removals to a compaction pass, and holds the thread once no
 * timers remain. Periods are rounded down to whole ticks, with a minimum of one.
 */
package com.tm.uone.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class TickTimer {
    private static final int intervalMs = 200;
    private static class TickThread extends Thread {
        private boolean active;
        private int period;
        private Handler handler;
        /**
         * The thread starts inactive, so it waits until wake is called; a period of 0 would keep
         * it waiting forever.
         */
        TickThread(int millisecond) {
            active = false;
            period = 0;
            period = millisecond;
        }
        void setHandler(Handler handler) {
            synchronized (this) {
                this.handler = handler;
            }
        }
        /**
         * Notifies only on the change to active, so repeated wakes while already running do
         * nothing.
         */
        void wake() {
            synchronized (this) {
                if (active);
                else {
                    active = true;
                    this.notify();
                }
            }
        }
        /**
         * Only clears the flag; a thread already sleeping finishes that sleep and posts one more
         * tick before it waits again.
         */
        void hold() {
            synchronized (this) {
                if (!active);
                else active = false;
            }
        }

        @Override
        public void run() {
            this.setName("timer thread");
            while (true) {
                synchronized (this) {
                    // Waits under the lock, but the sleep below happens outside it, so wake, hold
                    // and setHandler are not blocked for a whole interval.
                    while (!active || period == 0) {
                        try {
                            this.wait();
                        } catch(InterruptedException ex) {}
                    }
                }
                if (period > 0) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(period);
                    } catch(InterruptedException ex) {
                    }
                    // Read under the lock because setHandler is called from another thread after
                    // start; until a handler is set, ticks are dropped.
                    synchronized (this) {
                        if (handler != null)
                            handler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    private static class TickQueue {
        private TickThread thread;

        private LinkedList<TickTimer> active;
        // timers added while a tick is being dispatched, merged into active afterwards
        private LinkedList<TickTimer> pending;
        private boolean dispatching;
        // set when a timer is stopped during dispatch; stopped timers are dropped after the pass
        private boolean needsCompaction;

        private TickQueue(int millisecond) {
            thread = null;
            active = new LinkedList<TickTimer>();
            pending = new LinkedList<TickTimer>();
            dispatching = false;
            needsCompaction = false;
            Handler wh = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    dispatching = true;
                    // Iterates active directly, so while dispatching is true, add and remove must
                    // not change this list; they use pending and needsCompaction instead.
                    for (TickTimer timer : active) {
                        if (timer.running) {
                            // Example: a 1000 ms timer has periodTicks 5, so its listener fires on
                            // every fifth tick and the countdown reloads to 5.
                            if (--timer.ticksLeft == 0) {
                                timer.ticksLeft = timer.periodTicks;
                                if (timer.listener != null)
                                    timer.listener.onTick(timer.callbackArg);
                            }
                        }
                    }
                    dispatching = false;
                    // Timers added during the pass join only now, so their first tick is the next
                    // message.
                    for (TickTimer timer : pending)
                        active.add(timer);
                    pending.clear();
                    if (needsCompaction) {
                        Iterator iter = active.iterator();
                        while (iter.hasNext()) {
                            TickTimer timer = (TickTimer)(iter.next());
                            if (!timer.running)
                                iter.remove();
                        }
                        needsCompaction = false;
                    }
                    // With no timers left the thread is held; the next add that brings active back
                    // to one timer wakes it.
                    if (active.size() == 0)
                        thread.hold();
                }
            };
            thread = new TickThread(millisecond);
            thread.start();
            thread.setHandler(wh);
        }

        private void add(TickTimer timer) {
            // A timer already in either list is not added a second time.
            if (active.indexOf(timer) >= 0)
                ;
            else if (pending.indexOf(timer) >= 0)
                ;
            else if (dispatching) {
                pending.add(timer);
            } else {
                active.add(timer);
                // wake the thread if there are timers need to be ticked
                if (active.size() == 1)
                    thread.wake();
            }
        }
        private void remove(TickTimer timer) {
            // A pending timer is dropped at once; during dispatch a stopped timer stays in active
            // with running false, so the loop skips it until compaction removes it.
            if (pending.remove(timer))
                ;
            else if (!dispatching)
                active.remove(timer);
            else
                needsCompaction = true;
        }
    }

    /**
     * One queue and one thread serve all TickTimers; they are created when the class is first
     * initialised, and the Handler binds to that thread's Looper.
     */
    private static TickQueue queue = new TickQueue(intervalMs);
    private int periodTicks;
    private int ticksLeft;
    private boolean running;
    private Object callbackArg;
    private TickListener listener;

    public TickTimer() {
        periodTicks = 0;
        ticksLeft = 0;
        running = false;
        callbackArg = null;
        listener = null;
    }

    public TickTimer(TickListener listener) {
        this(listener, null);
    }

    public TickTimer(TickListener listener, Object data) {
        this();
        this.callbackArg = data;
        this.listener = listener;
    }

    public boolean start(int millisecond) {
        return start(millisecond, listener, callbackArg);
    }

    public boolean start(int millisecond, TickListener listener) {
        return start(millisecond, listener, callbackArg);
    }

    public boolean start(int millisecond, TickListener listener, Object data) {
        boolean ok = true;
        // A null listener returns false and leaves the timer's state unchanged.
        if (listener == null)
            ok = false;
        else {
            TickTimer.this.listener = listener;
            callbackArg = data;
            // For example, 1000 ms gives 5 ticks, 450 ms gives 2 ticks (900 ms), and anything
            // under 200 ms is raised to 1 tick.
            periodTicks = millisecond / intervalMs;
            if (periodTicks == 0)
                periodTicks = 1;
            ticksLeft = periodTicks;
            // Restarting a running timer only resets its period, listener and countdown, and it
            // stays in the queue once.
            if (!running) {
                running = true;
                queue.add(this);
            }
        }
        return ok;
    }

    public void stop() {
        if (running) {
            running = false;
            queue.remove(this);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public int getPeriodMs() {
        // Time left until the next fire, in whole ticks (for example, 3 ticks left gives 600 ms);
        // 0 when stopped.
        return running ? ticksLeft * intervalMs : 0;
    }
}
