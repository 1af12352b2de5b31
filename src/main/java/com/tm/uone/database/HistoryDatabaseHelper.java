package com.tm.uone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tm.uone.BrowserApp;

/**
 * The browsing history, database "historyManager": one row per URL with its title and the time of
 * the last visit (ms), newest first when read by time.
 */
public class HistoryDatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "historyManager";
    public static final String TABLE_HISTORY = "history";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TIME = "time";
    private static HistoryDatabaseHelper instance;
    private SQLiteDatabase database;

    public static synchronized HistoryDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new HistoryDatabaseHelper(BrowserApp.getAppContext());
        }
        return instance;
    }

    private HistoryDatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_HISTORY + " (" + COLUMN_URL + " text primary key, "
                + COLUMN_TITLE + " text, " + COLUMN_TIME + " long)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public boolean isDatabaseOpen() {
        return isOpen();
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    /**
     * A URL visited again moves to the top with its newer title.
     */
    public void addHistory(String url, String title) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, url);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_TIME, System.currentTimeMillis());
        getDatabase().insertWithOnConflict(TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByUrl(String url) {
        getDatabase().delete(TABLE_HISTORY, COLUMN_URL + " = ?", new String[] { url });
    }

    public void deleteAll() {
        getDatabase().delete(TABLE_HISTORY, null, null);
    }
}
