/*
 * Owns the main uone.db file with four tables, for bookmarks, custom hot apps, media playback
 * progress and channels, and hands out one shared connection. The single instance is built eagerly
 * from the application context, and getDatabase caches the opened connection in a static field.
 * MediaPlayerDao closes that same object after each use; isClosed then reports true, and the next
 * getDatabase call reopens it. Schema creation and version changes run inside SQLiteOpenHelper
 * when the file is opened.
 */
package com.tm.uone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tm.uone.BrowserApp;
import com.tm.uone.log.CrashLogger;

public class UoneDatabaseHelper extends SQLiteOpenHelper {

	public static final String TABLE_BOOK_MARK = "book_mark";
	public static final String TABLE_CUSTOM_HOT_APPS = "custom_hot_apps";
	public static final String TABLE_MEDIA_PLAYER = "media_player";
	public static final String TABLE_CHANNEL = "channel";
	private static final String DB_NAME = "uone.db";
	private static int DB_VERSION = 4;
	private static SQLiteDatabase database = null;

	static final String CREATE_BOOK_MARK_SQL = "create table if not exists %s (  %s text primary key, %s text, %s text)";
	static final String CREATE_CUSTOM_HOT_APPS_SQL = "create table if not exists %s (  %s text primary key, %s integer, %s long, %s text, %s text, %s text, %s text, %s text, %s text, %s integer )";
	/**
	 * The media player columns are webUrl (primary key), mediaUrl, currentPoint and currentPart,
	 * in that order.
	 */
	static final String CREATE_MEDIA_PLAYER_SQL = "create table if not exists %s (  %s text primary key, %s text, %s integer, %s integer )";
	static final String CREATE_CHANNEL_SQL = "create table if not exists %s (  %s text primary key, %s text, %s text, %s integer, %s text, %s text, %s integer, %s long)";
	private static String TAG = "[DBManager]";
	private static final UoneDatabaseHelper instance = new UoneDatabaseHelper(BrowserApp.getAppContext());

	/**
	 * The context argument is ignored; this always returns the instance built when the class
	 * loads.
	 */
	public static UoneDatabaseHelper getInstance(Context context) {
		return instance;
	}

	public UoneDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format(CREATE_BOOK_MARK_SQL, TABLE_BOOK_MARK, "url",
				"title", "time"));

		db.execSQL(String.format(CREATE_CUSTOM_HOT_APPS_SQL, TABLE_CUSTOM_HOT_APPS, "name",
				"times", "date", "title",
				"type", "destination", "webUrl",
				"imageUrl", "categoryType", "itemStatus"));
		
		//媒体播放器
		db.execSQL(String.format(CREATE_MEDIA_PLAYER_SQL, TABLE_MEDIA_PLAYER, MediaPlayerDao.COLUMN_WEB_URL, MediaPlayerDao.COLUMN_MEDIA_URL,
				MediaPlayerDao.COLUMN_CURRENT_POINT,MediaPlayerDao.COLUMN_CURRENT_PART));
		
		//频道表
		db.execSQL(String.format(CREATE_CHANNEL_SQL, TABLE_CHANNEL, "code","name", 
				"url","isDefault","categaryCode","categaryName",
				"isDefaultCategory","date"));
	}

	/**
	 * Re-running the "if not exists" creates adds any table missing from an older file and leaves
	 * existing tables untouched, including their existing columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(String.format(CREATE_BOOK_MARK_SQL, TABLE_BOOK_MARK, "url",
				"title", "time"));

		db.execSQL(String.format(CREATE_CUSTOM_HOT_APPS_SQL, TABLE_CUSTOM_HOT_APPS, "name",
				"times", "date", "title",
				"type", "destination", "webUrl",
				"imageUrl", "categoryType", "itemStatus"));
						
		//媒体播放器
		db.execSQL(String.format(CREATE_MEDIA_PLAYER_SQL, TABLE_MEDIA_PLAYER, MediaPlayerDao.COLUMN_WEB_URL, MediaPlayerDao.COLUMN_MEDIA_URL,
				MediaPlayerDao.COLUMN_CURRENT_POINT,MediaPlayerDao.COLUMN_CURRENT_PART));
		
		//频道表
		db.execSQL(String.format(CREATE_CHANNEL_SQL, TABLE_CHANNEL, "code","name", 
				"url","isDefault","categaryCode","categaryName",
				"isDefaultCategory","date"));
		
		// Only an upgrade that starts at version 1 adds currentPart to the existing media_player
		// table. If the column is already there, the alter fails, and the error is printed and
		// ignored.
		if (oldVersion == 1 && newVersion > oldVersion) {
			try {
				db.execSQL("alter TABLE media_player add currentPart integer");
			} catch (Exception e) {
				System.out.print("SQLiteDatabase" + e.toString());
			}
		}
	}

	/**
	 * Overriding this keeps SQLiteOpenHelper from throwing on a downgrade. Only the step from 2 to
	 * 1 changes the schema; any other downgrade leaves the file as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 2 && newVersion == 1) {
			try {
				db.execSQL("alter TABLE media_player DROP COLUMN currentPart");
			} catch (Exception e) {
				System.out.print("SQLiteDatabase" + e.toString());
			}
		}
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Falls back to a readable handle if a writable one cannot be opened. Each reopen is logged.
	 */
	public SQLiteDatabase getDatabase() {
		if (isClosed()) {
			CrashLogger.logInfo(TAG, "open db");
			try {
				database = getWritableDatabase();
			} catch (Exception e) {
				database = getReadableDatabase();
			}
		}
		return database;
	}

	public boolean isClosed() {
		return database == null || !database.isOpen();
	}

	public synchronized void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
