/*
 * Stores download progress in SQLite through one shared connection, using two tables.
 * download_info holds each thread's byte range and progress, keyed by threadId and url. load_info
 * holds one record per file: size, progress, state, local path, title and an indexFileUrl that
 * groups many files. Callers obtain the single object through getInstance, and every data method
 * calls openDatabase, which opens the connection on first use and reuses it until close clears it.
 * The data methods are synchronized on that object, so their reads and writes run one at a time,
 * and each one catches its own exceptions, prints them and returns a default result instead of
 * throwing.
 */
package com.tm.uone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.download.DownloadInfo;
import com.tm.uone.download.LoadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 数据库的操作 */
public class DownloadDatabase {
    /**
     * Context from the first getInstance call; contexts passed to later calls are ignored because
     * the stored instance is returned.
     */
    private Context context;
    /**
     * The single shared instance, created on demand inside the synchronized getInstance.
     */
    private static DownloadDatabase instance = null;
    /**
     * Connection shared by all methods: null before the first openDatabase call and again after
     * close, so the next call reopens it.
     */
    SQLiteDatabase database = null;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private DownloadDatabase(Context context) {
        this.context = context;
        // keeps a reference to the hotfix Hack class
        Class<Hack> hackClass = Hack.class;
    }

    public static synchronized DownloadDatabase getInstance(
            Context context) {
        // The check and the creation run under the class lock, so two threads racing here still
        // get the same object.
        if (instance == null)
            instance = new DownloadDatabase(context);
        return instance;
    }

    public void close() {
        if (database != null)
            database.close();
        // Clearing the field after closing makes the next openDatabase build a fresh helper and
        // connection rather than hand back a closed one.
        database = null;
    }

    /**
     * Returns the cached connection and opens one through DownloadDatabaseHelper only when none is
     * cached; the readable database it yields is used for every write in this class as well.
     */
    public SQLiteDatabase openDatabase() {
        // If opening throws, the exception is swallowed and null is returned; callers then fail
        // inside their own try block and take their catch path, so a failed open shows up as an
        // empty or default result.
        try {
            if (database == null) {
                DownloadDatabaseHelper dh = new DownloadDatabaseHelper(context);
                database = dh.getReadableDatabase();
            }
        } catch (Exception ex) {
        }
        return database;
    }

    /** 新增下载数据信息 */
    public synchronized void insertDownloadInfos(List<DownloadInfo> infos) {
        // Each row gets its own statement, with no surrounding transaction, so an exception part
        // way through keeps the rows already inserted and skips the rest.
        SQLiteDatabase db = openDatabase();
        try {
            for (DownloadInfo info : infos) {
                db.execSQL(
                        "insert into download_info(threadId,startPos,endPos,compeleteSize,url) values (?,?,?,?,?)",
                        new Object[] { info.getThreadId(), info.getStartPos(), info.getEndPos(),
                                info.getCompleteSize(), info.getPackageName() });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 获取下载数据信息 */
    public synchronized List<DownloadInfo> getDownloadInfos(String urlstr) {
        // An empty list, never null, comes back both when no row matches and when the query fails.
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery(
                            "select threadId,startPos,endPos,compeleteSize, url, packageName from download_info where url=?",
                            new String[] { urlstr });
            while (cursor.moveToNext()) {
                // Only columns 0 to 4 reach the constructor; packageName at index 5 is selected
                // but not read.
                DownloadInfo info = new DownloadInfo(cursor.getInt(0),
                        cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getString(4));
                infos.add(info);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return infos;
    }

    /** 更新下载过程中的完成数据 */
    public synchronized void updateDownloadCompleteSize(int currentthread,
            int size, String urlstr) {
        // Overwrites the progress of one thread's row, matched on both threadId and url; when
        // nothing matches, nothing changes and no error is raised.
        SQLiteDatabase db = openDatabase();

        try {
            db.execSQL(
                    "update download_info set compeleteSize=? where threadId=? and url=?",
                    new Object[] { size, currentthread, urlstr });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 删除下载信息 */
    public synchronized void deleteDownloadInfo(String urlstr) {
        SQLiteDatabase db = openDatabase();
        try {
            // Removes only the per-thread rows; the load_info record for the same url stays,
            // whereas deleteByUrl clears both tables.
            db.delete("download_info", "url=?", new String[] { urlstr });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /************************** 下载过程中的信息-开始 **************************/
    // 检测是否已经下载过此文件
    public synchronized boolean hasLoadInfo(String url) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        // -1 means the count was never read: only a successful count of 0 gives false, so a failed
        // query reports true.
        int count = -1;
        try {
            cursor = db.rawQuery("select count(*)  from load_info where url=?",
                    new String[] { url });
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count == 0 ? false : true;
    }

    public synchronized void insertLoadInfo(LoadInfo info) {
        SQLiteDatabase db = openDatabase();
        try {
            // packageName and completeTime are written as empty strings; updateLoadInfo can set
            // completeTime later. No check for an existing row with the same url happens here, so
            // callers can use hasLoadInfo first to avoid duplicates.
            db.execSQL(
                    "insert into load_info(fileSize,completeSize, state,localFile,url,packageName,type,title,completeTime,position,indexFileUrl) values (?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { info.getFileSize(), info.getComplete(), info.getState(),
                            info.getLocalFile(), info.getUrl(), "", info.getType(), info.getTitle(),
                            "", info.getPosition(), info.getIndexFileUrl() });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // newest rows first; null when there are none or on error
    public synchronized List<LoadInfo> getAllLoadInfos() {
        List<LoadInfo> infos = new ArrayList<LoadInfo>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery(
                            "select fileSize, completeSize, state,localFile,url,"
                                    + "packageName, type, title, completeTime, position, indexFileUrl from "
                                    + "load_info where type != ?",
                            new String[] { "8" });
            // Starting at the last row and stepping back reverses the query order: rows A, B, C
            // come back as C, B, A. The "8" parameter excludes rows whose type is 8.
            if (cursor.moveToLast()) {
                do {
                    LoadInfo info = new LoadInfo();
                    info.setFileSize(cursor.getInt(0));
                    info.setComplete(cursor.getInt(1));
                    info.setState(cursor.getInt(2));
                    info.setLocalFile(cursor.getString(3));
                    info.setUrl(cursor.getString(4));
                    // Index 5, packageName, is skipped, so it is never set on these objects.
                    info.setType(cursor.getInt(6));
                    info.setTitle(cursor.getString(7));
                    info.setCompleteTime(cursor.getString(8));
                    info.setPosition(cursor.getInt(9));
                    info.setIndexFileUrl(cursor.getString(10));
                    infos.add(info);
                } while (cursor.moveToPrevious());
            } else {
                // No matching rows gives null rather than the empty list, so callers must check
                // for null.
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return infos;
    }

    /**
     * Keys the map by packageName, column 5, so rows sharing a packageName collapse into one
     * entry, the last one the cursor reads; type 8 rows are excluded, as in getAllLoadInfos.
     */
    public synchronized Map<String, LoadInfo> getLoadInfoMap() {
        Map<String, LoadInfo> infos = new HashMap<String, LoadInfo>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery("select fileSize, completeSize," +
                    		" state, localFile, " +
                    		"url, packageName from " +
                            "load_info where type != ?",
                            new String[] { "8" });
            while (cursor.moveToNext()) {
                LoadInfo info = new LoadInfo(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5));
                infos.put(cursor.getString(5), info);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return infos;
    }

    /**
     * Reads only the first matching row and only the six basic columns; getFullLoadInfoByUrl also
     * fills type, title, completeTime, position and indexFileUrl. Returns null when nothing
     * matches or the query fails.
     */
    public synchronized LoadInfo getLoadInfoByUrl(String urlstr) {
        LoadInfo loadInfo = null;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
             cursor = db
                    .rawQuery("select fileSize, completeSize, state, "
                    		+ "localFile, url, packageName from "
                            + "load_info"
                            + " where url=?", new String[] { urlstr });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                loadInfo = new LoadInfo(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return loadInfo;
    }

    /**
     * Matches on url and rewrites size, progress, local path, state and completeTime; title, type,
     * position and indexFileUrl keep their stored values.
     */
    public synchronized void updateLoadInfo(LoadInfo info) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL(
                    "update load_info set fileSize=?, completeSize=?, localFile=?, state=?, completeTime=? where url=?",
                    new Object[] { info.getFileSize(), info.getComplete(),
                            info.getLocalFile(), info.getState(), info.getCompleteTime(),
                            info.getUrl() });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like the other single-column setters that follow, this updates every load_info row with the
     * given url and silently does nothing when none matches.
     */
    public synchronized void updateFileSize(String urlstr, int fileSize) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("update load_info set fileSize = ? where url = ?", new Object[] {
                    fileSize, urlstr });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void updateTitle(String urlstr, String title) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("update load_info set title = ? where url = ?", new Object[] { title,
                    urlstr });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void updateCompleteSize(String urlstr, int compleSize) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("update load_info set completeSize = ? where url = ?", new Object[] {
                    compleSize, urlstr });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * overTime is written only here and read only by getOverTime, as a long.
     */
    public synchronized void updateOverTime(long overeTime, String url) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("update load_info set overTime=? where url=?",
                    new Object[] { overeTime, url });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void updateState(String urlStr, int state) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("update load_info set state =? where url = ?", new Object[] { state,
                    urlStr });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void updateLocalFile(String url, String localFile) {
        SQLiteDatabase db = openDatabase();
        try {
            db.execSQL("update load_info set localFile =? where url = ?",
                    new Object[] { localFile, url });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




    /**
     * Returns 0 when no row matches or the query fails; with several matching rows only the first
     * is read.
     */
    public synchronized long getOverTime(String url) {
        long oldTime = 0;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select overTime from load_info where url=?",
                    new String[] { url });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                oldTime = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return oldTime;
    }

    /**
     * Deletes from load_info first, then download_info; if the first delete throws, the second is
     * skipped.
     */
    public synchronized void deleteByUrl(String url) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("load_info", "url=?", new String[] { url });
            db.delete("download_info", "url=?", new String[] { url });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Removes only the group's load_info rows; their download_info rows, which are keyed by url,
     * are left in place.
     */
    public synchronized void deleteByIndexFileUrl(String indexFileUrl) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("load_info", " indexFileUrl = ?", new String[]{indexFileUrl});
        } catch (Exception ex) {
           ex.printStackTrace();
        }
    }


    public synchronized boolean hasTitle(String title) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        // Same -1 scheme as hasLoadInfo: a failed query yields true, and only a count of 0 yields
        // false.
        int count = -1;
        try {
            cursor = db
                    .rawQuery("select count(*)  from load_info where title=?", new String[]{title});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count == 0 ? false : true;
    }

    /**
     * The array index serves as the threadId, so thread rows must be numbered 0 to n-1: for {100,
     * 250}, thread 0 gets 100 and thread 1 gets 250. A null or empty array returns before anything
     * is written, including loadComplete.
     */
    public synchronized void updateCompleteSizes(long[] completeSizes, long loadComplete, String url) {
        if (completeSizes == null || completeSizes.length == 0) return;
        SQLiteDatabase db = openDatabase();
        try {
            for (int i = 0; i < completeSizes.length; i++) {
                db.execSQL("update download_info set compeleteSize=? where threadId=? and url=?",
                        new Object[] { completeSizes[i], i, url });
            }
            // A loadComplete of 0 or less leaves load_info's completeSize as it was.
            if (loadComplete > 0)
                db.execSQL("update load_info set completeSize=? where url=?",
                        new Object[] { loadComplete, url });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**********************************下载过程中的信息-结束***************************************************************************/

    /**********************************索引文件下载开始***************************************************************************/
    public synchronized List<LoadInfo> getLoadInfosByIndexFileUrl(String indexFileUrl) {
        // Lists group members whose state is not 5, the state that countCompletedByIndexFileUrl
        // counts, and uses the eleven-argument constructor so every selected column is kept.
        List<LoadInfo> infos = new ArrayList<LoadInfo>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery("select fileSize,completeSize,"
                                    + " state,localFile,url,packageName,type,title,"
                                    + "completeTime,position,indexFileUrl from " +
                                    "load_info" +
                                    " where indexFileUrl = ? and state != 5",
                            new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                LoadInfo info = new LoadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getInt(6),
                        cursor.getString(7), cursor.getString(8),
                        cursor.getInt(9), cursor.getString(10));
                infos.add(info);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return infos;
    }

    /**
     * Uses the same filter as getLoadInfosByIndexFileUrl but returns only the urls.
     */
    public synchronized List<String> getUrlsByIndexFileUrl(String indexFileUrl) {
        List<String> urls = new ArrayList<String>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery("select url from load_info" +
                                    " where indexFileUrl = ? and state != 5",
                            new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return urls;
    }

    public synchronized String getLocalFile(String url) {
        // Stays "" when no row matches; when several rows share the url, the loop leaves the last
        // row's value.
        String localFile = "";
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery("select localFile from load_info" +
                                    " where url = ? ",
                            new String[]{url});
            while (cursor.moveToNext()) {
                localFile = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return localFile;
    }

    public synchronized int countByIndexFileUrl(String indexFileUrl) {
        // count(1) always yields exactly one row, so the loop runs once; the 0 remains only if the
        // query fails.
        int fileCount = 0;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery("select count(1) from load_info" +
                                    " where indexFileUrl = ? ",
                            new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                fileCount = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return fileCount;
    }

    /**
     * Counts the group's rows in state 5; together with countByIndexFileUrl this gives group
     * progress, such as 3 of 8 files.
     */
    public synchronized int countCompletedByIndexFileUrl(String indexFileUrl) {
        int completedFileCount = 0;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery("select count(1) from load_info" +
                                    " where indexFileUrl = ? and state = 5",
                            new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                completedFileCount = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return completedFileCount;
    }

    public synchronized int getAverageFileSize(String indexFileUrl) {
        int averageSize = 0;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Rows with size 0 or less are left out so they do not pull the average down; AVG is
            // fractional and getInt reads it as a whole number, so sizes 1000 and 1501 average to
            // 1250.5, read as 1250.
            cursor = db
                    .rawQuery("select AVG(fileSize) from load_info" +
                                    " where indexFileUrl = ? and fileSize > 0",
                            new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                averageSize = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return averageSize;
    }

    public synchronized int getCompleteSizeSum(String indexFileUrl) {
        int completeSizeSum = 0;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Sums progress only over rows that have both a known size and some progress.
            cursor = db
                    .rawQuery("select SUM(completeSize) from load_info" +
                                    " where indexFileUrl = ? and fileSize > 0 and completeSize > 0",
                            new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                completeSizeSum = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return completeSizeSum;
    }

    public synchronized int getFileSizeSum(String indexFileUrl) {
        int fileSizeSum = 0;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Total of the group's known sizes, the counterpart to getCompleteSizeSum.
            cursor = db
                    .rawQuery("select SUM(fileSize) from load_info" +
                                    " where indexFileUrl = ? and fileSize > 0",
                            new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                fileSizeSum = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return fileSizeSum;
    }

    public synchronized int getCompletedFileSizeSum(String indexFileUrl) {
        int fileSizeSum = 0;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Sums the known sizes of the group's state-5 rows only.
            cursor = db
                    .rawQuery("select SUM(fileSize) from load_info" +
                                    " where indexFileUrl = ? and fileSize > 0 and state = 5",
                            new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                fileSizeSum = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return fileSizeSum;
    }

    public synchronized List<String> getTitlesByIndexFileUrl(String indexFileUrl) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        List<String> titles = new ArrayList<String>();
        try {
            // Unlike the other group lists, no state filter applies here, so state-5 rows are
            // included.
            cursor = db.rawQuery("select title from load_info" +
                            " where indexFileUrl = ? ",
                    new String[]{indexFileUrl});
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return titles;
    }

    /**********************************索引文件下载结束***************************************************************************/

    /**
     * 根据URL获取加载文件信息
     */
    public synchronized LoadInfo getFullLoadInfoByUrl(String urlString) {
        LoadInfo info = null;
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Maps the first matching row with setters, as getAllLoadInfos does, and returns null
            // when there is no row or the query fails; packageName is selected but never set.
            cursor = db
                    .rawQuery("select fileSize, completeSize, state,localFile,url,packageName," +
                            " type, title, completeTime, position, indexFileUrl from " +
                                    "load_info" +
                                    " where url = ?",
                            new String[]{urlString});
            if (cursor.moveToNext()) {
                info = new LoadInfo();
                info.setFileSize(cursor.getInt(0));
                info.setComplete(cursor.getInt(1));
                info.setState(cursor.getInt(2));
                info.setLocalFile(cursor.getString(3));
                info.setUrl(cursor.getString(4));
                info.setType(cursor.getInt(6));
                info.setTitle(cursor.getString(7));
                info.setCompleteTime(cursor.getString(8));
                info.setPosition(cursor.getInt(9));
                info.setIndexFileUrl(cursor.getString(10));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return info;
    }
}
