/*
 * Builds download tasks of three kinds from the record type: 8 gives FileDownloadTask, 7 gives
 * M3u8DownloadTask, and any other value gives SegmentedDownloadTask. createTask restores a stored
 * record, reconciles its completed byte count, and cancels it if it was left mid-download.
 * createTaskFromArgs makes a fresh task in state 1, and makeUniqueFileName appends a timestamp to
 * a title already in the database.
 */
package com.tm.uone.download;

import android.text.TextUtils;
import android.util.Log;

import com.tm.uone.BrowserApp;
import com.tm.uone.database.DownloadDatabase;

public class TaskFactory {

    public static DownloadTask createTask(DownloadListener listener, LoadInfo item) {
        int type = item.getType();
        DownloadTask task = null;
        if (type == 8) {
            task = new FileDownloadTask(item, listener);
        } else if (type == 7) {
            task = new M3u8DownloadTask(item, listener);
            String url = task.getLoadInfo().getUrl();
            // For records in state 2 or 3, the stored byte count is replaced by the database sum
            // over its segments when that sum is positive and differs. For example, 1000 stored
            // and 1500 summed stores 1500.
            if (task.getLoadInfo().getState() == 2
                    || task.getLoadInfo().getState() == 3) {
                int complete = task.getLoadInfo().getComplete();
                int tsComplete = DownloadDatabase.getInstance(BrowserApp.getAppContext()).getCompleteSizeSum(url);
                Log.e("test", "completeSize : " + complete + " tsCompleteSize : " + tsComplete + " task : " + task.getLoadInfo().getTitle());
                if (complete != tsComplete && tsComplete > 0) {
                    task.getLoadInfo().setComplete(tsComplete);
                    DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateCompleteSize(url, tsComplete);
                }
            }
        } else {
            task = new SegmentedDownloadTask(item, listener);
            // The task's own downloaded-byte count wins when it is positive and differs from the
            // record.
            if (item.getComplete() != task.getDownloadedBytes() && task.getDownloadedBytes() > 0) {
                task.getLoadInfo().setComplete(task.getDownloadedBytes());
            }
        }
        int state = task.getLoadInfo().getState();
        // A record left in state 2, 13, 7 or 1 with bytes still missing is cancelled, so a
        // restored task never resumes on its own.
        if ((state == 2
                || state == 13
                || state == 7
                || state == 1)
                && task.getLoadInfo().getComplete() < task.getLoadInfo().getFileSize()) {
            task.cancelTask();
        }
        // The possibly corrected record is always written back, even when nothing changed.
        DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(task.getLoadInfo());
        return task;
    }

    /**
     * params must be url, title, type. Type 8 also reads index 3 (the segment's position in its
     * playlist, default -1) and index 4 (tag: the playlist's url, default empty), so those slots
     * must exist. A null type throws when unboxed.
     */
    public static DownloadTask createTaskFromArgs(DownloadListener listener, Object... params) {
        String url = (String) params[0];
        String title = (String) params[1];
        Integer type = (Integer) params[2];
        DownloadTask task = null;
        if (type == 8) {
            // Defaults used when index 3 or 4 is null or of another type.
            Integer position = - 1;
            if (params[3] != null && params[3] instanceof Integer) {
                position = (Integer) params[3];
            }
            String tag = "";
            if(params[4] != null && params[4] instanceof String) {
                tag = (String) params[4];
            }
            task = new FileDownloadTask(url,tag,position,listener);
        } else if (type == 7) {
            task = new M3u8DownloadTask(url, listener);
        } else {
            task = new SegmentedDownloadTask(url, listener);
        }
        task.getLoadInfo().setTitle(makeUniqueFileName(title, type));
        // setState runs before setType, so the record's type is still the constructor's value
        // during that call.
        task.setState(1);
        task.getLoadInfo().setType(type);
        return task;
    }

    /**
     * A blank name becomes "file" plus the current milliseconds. Type 8 keeps its name as given.
     * Any other taken name gets the milliseconds before its last dot, so "video.mp4" becomes
     * "video<millis>.mp4"; without a dot they go at the end.
     */
    private static String makeUniqueFileName(String fileName, int type) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = "file" + System.currentTimeMillis();
        }
        else if(8 != type){
        	boolean success = DownloadDatabase.getInstance(BrowserApp.getAppContext()).hasTitle(fileName);
            if (success) {
                int index = fileName.lastIndexOf(".");
                if (index != -1) {
                    fileName = fileName.substring(0, index) + System.currentTimeMillis() + fileName.substring(index);
                } else {
                    fileName = fileName + System.currentTimeMillis();
                }
            }
        }
        return fileName;
    }
}
