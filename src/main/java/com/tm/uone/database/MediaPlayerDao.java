/*
 * Stores and reads playback progress for media on a web page, in the media_player table of the
 * database that UoneDatabaseHelper opens. Rows are keyed by page URL: insert adds one, the two
 * updateProgress overloads overwrite its position and part, the getters read them back and delete2
 * removes the row. Each public operation fetches the connection lazily through getDatabase and
 * closes it before returning, so every call opens the database again and no connection stays open
 * between calls.
 */
package com.tm.uone.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tm.uone.BrowserApp;
import com.tm.uone.entity.MediaPlayerInfo;

public class MediaPlayerDao {
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_MEDIA_URL = "mediaUrl";
	public static final String COLUMN_WEB_URL = "webUrl";
	public static final String COLUMN_CURRENT_POINT = "currentPoint";
	public static final String COLUMN_CURRENT_PART = "currentPart";
	/**
	 * Cached connection. It is the same object the helper keeps in its static field, so closing it
	 * here also makes the helper reopen on its next getDatabase call.
	 */
	private SQLiteDatabase database = null;
	private static MediaPlayerDao instance;
	
	public MediaPlayerDao(){}
	
	public synchronized static MediaPlayerDao getInstance(){
		if(instance == null){
			synchronized (MediaPlayerDao.class) {
				if(instance == null){
					instance = new MediaPlayerDao();
				}
			}
		}
		return instance;
	}
	
	private SQLiteDatabase getDatabase(){
		if(database == null){
			database = UoneDatabaseHelper.getInstance(BrowserApp.getAppContext()).getDatabase();
		}
		return database;
	}
	
	public void closeDatabase(){
		if(database != null){
			database.close();
			database = null;
		}
	}
	
	/**
	 * Returns the stored position for webUrl, or -1 when no row matches or the query throws. The
	 * loop keeps the last row read, and since webUrl is the table's primary key there is at most
	 * one.
	 */
	public int getCurrentPoint(String webUrl){
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		int currentPoint = 0;
		try{
			String sql = "select * from "+UoneDatabaseHelper.TABLE_MEDIA_PLAYER+" where "+COLUMN_WEB_URL+" = ?";
			cursor = db.rawQuery(sql, new String[] { webUrl });
			if(cursor.getCount() <= 0)	return -1;
			while(cursor.moveToNext()){
				currentPoint = cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_POINT));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally{
			if(db != null)	this.closeDatabase();
			if(cursor != null)	cursor.close();
		}
		return currentPoint;
	}
	
	/**
	 * Same lookup as getCurrentPoint but for the part index. Here both the no-row case and the
	 * failure case yield 0 rather than -1.
	 */
	public int getCurrentPart(String webUrl){
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		int currentPart = 0;
		try{
			String sql = "select * from "+UoneDatabaseHelper.TABLE_MEDIA_PLAYER+" where "+COLUMN_WEB_URL+" = ?";
			cursor = db.rawQuery(sql, new String[] { webUrl });
			if(cursor.getCount() <= 0)	return 0;
			while (cursor.moveToNext()) {
				currentPart = cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_PART));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally{
			if(db != null)	this.closeDatabase();
			if(cursor != null)	cursor.close();
		}
		return currentPart;
	}
	
	/**
	 * webUrl is the primary key, so a second insert for the same page conflicts.
	 * SQLiteDatabase.insert then returns -1 rather than throwing, and the existing row stays as it
	 * was; updateProgress changes an existing row.
	 */
	public void insert(MediaPlayerInfo info){
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_MEDIA_URL, info.getMediaUrl());
		values.put(COLUMN_CURRENT_POINT, info.getCurrentPoint());
		values.put(COLUMN_WEB_URL, info.getWebUrl());
		values.put(COLUMN_CURRENT_PART, info.getCurrentPart());
		db.insert(UoneDatabaseHelper.TABLE_MEDIA_PLAYER, null, values);
		this.closeDatabase();
	}
	
	public void updateProgress(String webUrl,int currentPoint,int currentPart){
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_CURRENT_POINT, currentPoint);
		values.put(COLUMN_CURRENT_PART, currentPart);
		db.update(UoneDatabaseHelper.TABLE_MEDIA_PLAYER, values, COLUMN_WEB_URL + " = ?", new String[] { webUrl });
		this.closeDatabase();
	}

	/**
	 * Long positions are narrowed to int before storing, so this overload writes the same column
	 * type as the int one.
	 */
	public void updateProgress(String webUrl, long currentPoint, int currentPart){
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_CURRENT_POINT, (int)currentPoint);
		values.put(COLUMN_CURRENT_PART, currentPart);
		db.update(UoneDatabaseHelper.TABLE_MEDIA_PLAYER, values, COLUMN_WEB_URL + " = ?", new String[] { webUrl });
		this.closeDatabase();
	}
	
	public void delete2(String webUrl){
		SQLiteDatabase db = getDatabase();
		db.delete(UoneDatabaseHelper.TABLE_MEDIA_PLAYER, COLUMN_WEB_URL + " = ?", new String[] { webUrl });
		this.closeDatabase();
	}
}
