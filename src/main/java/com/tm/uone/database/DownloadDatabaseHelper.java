package com.tm.uone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens download.db at version 1. download_info holds per-thread segments of a url, and load_info
 * holds one row per download (an m3u8 segment names its playlist in indexFileUrl). onUpgrade is empty, so raising the version leaves the existing tables as they
 * are.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {

	public DownloadDatabaseHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column is spelled compeleteSize, and queries must use that spelling.
		String sql = "create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, threadId integer, startPos integer, endPos integer, compeleteSize integer, url char, packageName char)";
		db.execSQL(sql);
		
		String sql2 = "create table load_info(_id integer PRIMARY KEY AUTOINCREMENT, fileSize integer, completeSize integer, state integer, localFile char, url char, packageName char, type integer, title char, completeTime char, position integer, indexFileUrl char, overTime char)";
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
