/*
 * Records three kinds of log lines (statistics, leaks and traffic) and writes each kind to its own
 * file under the app's files directory from one background thread. Each public method formats its
 * line, starts the worker on first use and enqueues the line with type 1, 2 or 3; enqueue blocks
 * until the worker's Handler exists. On the worker, a LogBuffer per type writes the text.
 * Statistic and leak lines are held until a batch fills, while traffic lines are written at once.
 */
package com.tm.uone.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.TrafficStatistics;
import com.tm.uone.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public class LogManager {
    /**
     * The code below passes and switches on the literals 1, 2 and 3 rather than these names, so
     * these values must keep matching them.
     */
    public static final int TYPE_STATISTIC = 1;
    public static final int TYPE_LEAK = 2;
    public static final int TYPE_TRAFFIC = 3;
    public static final int BATCH_SIZE_DEFAULT = 2;
    private static LogManager instance;
    public static String statisticLogPath;
    public static String leakLogPath;
    public static String trafficLogPath;
    private LogWorker worker;

    static {
        // Paths are built once at class load from BrowserApp's context, so that context must
        // already be available the first time LogManager is touched.
        statisticLogPath = BrowserApp.getAppContext().getFilesDir().toString() + File.separator + "statisticLog";
        leakLogPath = BrowserApp.getAppContext().getFilesDir().toString() + File.separator + "leakLog";
        trafficLogPath = BrowserApp.getAppContext().getFilesDir().toString() + File.separator + "trafficLog";
    }

    public LogManager() {
        this.worker = null;
    }

    /**
     * Lazily creates one shared instance. Since the worker thread belongs to the instance, every
     * caller going through here shares one queue and one set of files.
     */
    public static LogManager getInstance() {
        if(instance == null) {
            synchronized(LogManager.class) {
                if(instance == null) {
                    instance = new LogManager();
                }
            }
        }

        return instance;
    }

    /**
     * Creates and starts the worker at most once per instance. Its handler is only set after run()
     * starts on the new thread, so enqueue waits until it is set.
     */
    public synchronized void startWorker() {
        if(this.worker == null) {
            this.worker = new LogManager.LogWorker();
            if(this.worker != null) {
                this.worker.start();
            }
        }

    }

    /**
     * Builds a line of six space-separated fields: netType, networking, func, time in whole
     * seconds, code and duration, with a dash for any empty text. For example, wifi, null
     * networking, load, code 200 and duration 35 at 1000 seconds gives wifi - load 1000 200 35
     * followed by a newline.
     */
    public void recordStatistic(String netType, String networking, String func, int code, long duration) {
        Long time = System.currentTimeMillis() / 1000L;
        StringBuffer buffer = new StringBuffer();
        buffer.append(TextUtils.isEmpty(netType)?"-":netType).append(" ").append(TextUtils.isEmpty(networking)?"-":networking).append(" ").append(TextUtils.isEmpty(func)?"-":func).append(" ").append(time).append(" ").append(code).append(" ").append(duration).append("\n");
        this.startWorker();
        if(this.worker != null) {
            this.worker.enqueue(1, buffer.toString());
        }

    }

    /**
     * The leak text is enqueued unchanged with no newline added, so batched entries are joined
     * only by the separators the caller put in; empty text is dropped on the worker.
     */
    public void logLeak(String leaks) {
        this.startWorker();
        if(this.worker != null) {
            this.worker.enqueue(2, leaks);
        }

    }

    public void logTraffic(TrafficStatistics statistics) {
        StringBuffer logBuffer = new StringBuffer();
        // Eleven fields: the literal uone, start and end time, tx, rx and total traffic, three
        // dash placeholders, netType and networking. A null statistics object throws here on the
        // caller's thread.
        logBuffer.append("uone").append(" ").append(statistics.getStartTime()).append(" ").append(statistics.getEndTime()).append(" ").append(statistics.getTxTraffic()).append(" ").append(statistics.getRxTraffic()).append(" ").append(statistics.getTotalTraffic()).append(" ").append("-").append(" ").append("-").append(" ").append("-").append(" ").append(statistics.getNetType()).append(" ");
        if(TextUtils.isEmpty(statistics.getNetworking())) {
            logBuffer.append("-");
        } else {
            logBuffer.append(statistics.getNetworking());
        }

        logBuffer.append("\n");
        this.startWorker();
        if(this.worker != null) {
            this.worker.enqueue(3, logBuffer.toString());
        }

    }

    /**
     * Used only on the worker thread, one per log type, so its pending list needs no locking.
     */
    private static class LogBuffer {
        private String path;
        private ArrayList<String> pending;

        public LogBuffer(String path) {
            this.pending = new ArrayList<String>();
            this.path = path;
        }

        public void write(String message, int type) {
            switch(type) {
                case 1:
                case 2:
                    // statistic and leak lines are collected and written in batches
                    if(this.pending != null) {
                        this.pending.add(message);
                        // The batch size is read again for every message, so a changed preference
                        // applies at the next write. With a size of 3, the first two lines wait
                        // and the third writes all three as one text.
                        int batchSize = AppPreferences.getRuntimeValue();
                        if(batchSize <= 0) {
                            batchSize = 2;
                        }

                        // Uses >= so that if the size drops below the number already held, the
                        // next message writes them all.
                        if(this.pending.size() >= batchSize) {
                            StringBuffer builder = new StringBuffer();
                            Iterator<String> iterator = this.pending.iterator();

                            while(iterator.hasNext()) {
                                String string = iterator.next();
                                builder.append(string);
                            }

                            FileUtil.writeText(this.path, builder.toString());
                            this.pending.clear();
                        }
                    }
                    break;
                // Traffic lines skip batching and are written on every message; the fall-through
                // into default does nothing.
                case 3:
                    StringBuffer builder1 = (new StringBuffer()).append(message);
                    FileUtil.writeText(this.path, builder1.toString());
                default:
            }
        }
    }

    private static class LogMessage {
        private String content;
        private int type;

        private LogMessage() {
        }
    }

    private static class LogWorker extends Thread {
        private volatile Handler handler;
        private HashMap<Integer, LogManager.LogBuffer> buffers;
        private final CountDownLatch ready;

        private LogWorker() {
            this.buffers = new HashMap<Integer, LogManager.LogBuffer>();
            this.ready = new CountDownLatch(1);
        }

        /**
         * Waits on the latch until run has created the handler. If interrupted, it restores the
         * flag and carries on, and a line enqueued with no handler yet is dropped.
         */
        public void enqueue(int type, String content) {
            try {
                this.ready.await();
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if(this.handler != null) {
                Message msg = this.handler.obtainMessage();
                LogManager.LogMessage m = new LogManager.LogMessage();
                m.content = content;
                m.type = type;
                msg.obj = m;
                msg.what = 2;
                this.handler.sendMessage(msg);
            }

        }

        public void run() {
            // prepare must come before new Handler(), which binds to the looper of the thread it
            // is created on, so all messages are handled here one at a time.
            Looper.prepare();
            this.handler = new Handler() {
                public void handleMessage(Message msg) {
                    if(msg != null) {
                        switch(msg.what) {
                            case 2:
                                LogManager.LogMessage m = (LogManager.LogMessage)msg.obj;
                                if(m == null) {
                                    return;
                                }

                                if(TextUtils.isEmpty(m.content)) {
                                    return;
                                }

                                int type = m.type;
                                // Buffers are created lazily per type; a type other than 1, 2 or 3
                                // gets no buffer and its message is dropped.
                                Object buffer = (LogManager.LogBuffer)LogWorker.this.buffers.get(Integer.valueOf(type));
                                if(buffer == null) {
                                    switch(type) {
                                        case 1:
                                            buffer = new LogManager.LogBuffer(LogManager.statisticLogPath);
                                            LogWorker.this.buffers.put(Integer.valueOf(type), (LogManager.LogBuffer)buffer);
                                            break;
                                        case 2:
                                            buffer = new LogManager.LogBuffer(LogManager.leakLogPath);
                                            LogWorker.this.buffers.put(Integer.valueOf(type), (LogManager.LogBuffer)buffer);
                                            break;
                                        case 3:
                                            buffer = new LogManager.LogBuffer(LogManager.trafficLogPath);
                                            LogWorker.this.buffers.put(Integer.valueOf(type), (LogManager.LogBuffer)buffer);
                                    }
                                }

                                if(buffer != null) {
                                    ((LogManager.LogBuffer)buffer).write(m.content, type);
                                }
                        }
                    }

                }
            };
            // Counted down after the handler is assigned and before loop starts; messages sent in
            // between wait in the queue.
            this.ready.countDown();
            Looper.loop();
        }
    }
}
