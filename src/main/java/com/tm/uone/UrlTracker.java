package com.tm.uone;

import android.net.Uri;
import android.text.TextUtils;

import com.tm.uone.log.LogFile;
import com.tm.uone.log.LogManager;
import com.tm.uone.request.LeakLogUploadTask;
import com.tm.uone.scheduler.TickListener;
import com.tm.uone.scheduler.TickTimer;
import com.tm.uone.util.FileUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Collects normalized URLs and counts how often they are aged. Entries aged five or more times go
 * to the leak log.
 */
public class UrlTracker {
    private static UrlTracker instance;
    private HashMap<String, UrlEntry> entries = new HashMap<String, UrlEntry>();
    private static final int FLUSH_DELAY_MS = 3 * 60 * 1000;
    private TickTimer flushTimer = null;
    private TickListener flushCallback = null;
    private String[] pendingRemovals;

    /**
     * Lazily created singleton, guarded by the class lock.
     */
    public static UrlTracker getInstance() {
        synchronized (UrlTracker.class) {
            if (instance == null) {
                instance = new UrlTracker();
            }
        }
        return instance;
    }

    static class UrlEntry {
        String url;
        int hits;
        long timestamp;
    }

    /**
     * The flush timer starts on the first call, even if the URL is then rejected. Recording a URL
     * again replaces its entry, so hits go back to 0 and the timestamp (seconds) is renewed.
     */
    public void recordUrl(String url) {
        this.scheduleFlush();
        String normalizedUrl = this.normalizeUrl(url);
        if (TextUtils.isEmpty(normalizedUrl)) {
            return;
        }
        if (entries != null) {
            final UrlEntry entry = new UrlEntry();
            final Long timestamp = System.currentTimeMillis() / 1000;
            entry.hits = 0;
            entry.timestamp = timestamp;
            entry.url = normalizedUrl;
            entries.put(normalizedUrl, entry);
        }
    }

    /**
     * Removes the given keys first, then ages every remaining entry by one.
     */
    public synchronized void removeUrls(String[] bookmarks) {
        this.pendingRemovals = bookmarks;
        ageEntries();
    }

    /**
     * Each call adds one to hits on every entry. The removal list is cleared afterwards, so it
     * applies once.
     */
    public void ageEntries() {
        synchronized (entries) {
            if (pendingRemovals != null) {
                int len = pendingRemovals.length;
                for (int i = 0; i < len; i++) {
                    Object key = pendingRemovals[i];
                    entries.remove(key);
                }
            }
            Set<Entry<String, UrlEntry>> entrySet = entries.entrySet();
            final Iterator<Entry<String, UrlEntry>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                final Entry<String, UrlEntry> entry = iterator.next();
                final Object key = entry.getKey();
                UrlEntry urlEntry = entries.get(key);
                urlEntry.hits++;
            }
            pendingRemovals = null;
        }
    }

    /**
     * Created once. Later calls leave the running timer alone. The delay is 3 × 60 × 1000 = 180000
     * ms.
     */
    private void scheduleFlush() {
        if (this.flushTimer == null) {
            flushTimer = new TickTimer();
            flushCallback = new TickListener() {
                @Override
                public void onTick(Object theCookie) {
                    ageEntries();
                    flushExpired();
                }
            };
            flushTimer.start(FLUSH_DELAY_MS, flushCallback);
        }
    }

    /**
     * Entries with hits >= 5 are written as "timestamp url" lines and removed through the
     * iterator, which is the only removal allowed during iteration.
     */
    private void flushExpired() {
        synchronized (entries) {
            StringBuffer buffer = new StringBuffer();
            Set<Entry<String, UrlEntry>> entrySet = entries.entrySet();
            Iterator<Entry<String, UrlEntry>> iterator = entrySet.iterator();
            //遍历所有记录
            UrlEntry urlEntry;
            while (iterator.hasNext()) {
                Entry<String, UrlEntry> entry = iterator.next();
                Object key = entry.getKey();
                urlEntry = entry.getValue();
                if (urlEntry.hits >= 5) {
                    buffer.append(urlEntry.timestamp);
                    buffer.append(" ");
                    buffer.append(key);
                    buffer.append("\n");
                    iterator.remove();
                }
            }
            if (buffer.length() > 0) {
                LogManager.getInstance().logLeak(buffer.toString());
                //上传Leak日志
                uploadLog();
            }
        }
    }

    private String normalizeUrl(String url) {
        String ret = (TextUtils.isEmpty(url)) ? null : (url.length() > 1003) ? null : url;
        if (ret == null) {
            return null;
        }
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (scheme == null || !scheme.startsWith("http")) {
            return null;
        }
        final String host = uri.getHost();
        if (host != null && host.equalsIgnoreCase("127.0.0.1")) {
            return null;
        }
        if (scheme.equalsIgnoreCase("https")) {
            return host;
        }
        final int poundIndex = url.indexOf('#');
        if (poundIndex != -1) {
            final String endStr = url.substring(poundIndex, url.length());
            final int queryIndex = endStr.indexOf("?");
            ret = (queryIndex == -1) ? url.substring(0, poundIndex) : (url.substring(0, poundIndex) + endStr.substring(queryIndex, endStr.length()));
        }
        return ret;
    }

    /**
     * 上传日志文件
     */
    private synchronized void uploadLog() {
        final String logPath = LogManager.leakLogPath;
        final long fileSize = FileUtil.getFileSize(logPath);
        // Size in KiB, so upload starts above 1 MiB; for example, 1572864 bytes >> 10 = 1536.
        final long logSize = (fileSize >> 10);
        if (logSize > 1024L) {
            final LogFile logFile = new LogFile();
            logFile.setPath(logPath);
            final boolean loadResult = logFile.loadFile();
            if (loadResult) {
                final byte[] compressedData = logFile.compressBuffer();
                if (compressedData != null) {
                    final LeakLogUploadTask itemTask = new LeakLogUploadTask(compressedData);
                    itemTask.setListener(new LeakLogUploadTask.LeakLogUploadCallback() {
                        @Override
                        public void onUploadSuccess() {
                            // The log is deleted only after a successful upload. On failure it
                            // stays and is offered again at the next flush.
                            FileUtil.deleteFile(logPath);
                        }

                        @Override
                        public void onUploadFailure() {
                        }
                    });
                    itemTask.execute();
                }
            }
        }
    }
}
