/*
 * Keeps pushed messages in their own msg.db file and answers list, id and unread-count queries
 * over them. getInstance creates one helper bound to the application context. Every insert and
 * query goes through getWritableDb, which opens the connection on demand, and most methods close
 * it again in their finally block. insertMessages does not check for existing msgids, so the same
 * message can be stored more than once, and every read groups by msgid to see one row per message.
 * The dirty flag is raised after inserts and status changes; it is read or cleared only by
 * callers, through isDirty and setDirty.
 */
package com.tm.uone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tm.uone.BrowserApp;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.MsgInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabase extends SQLiteOpenHelper{

	public static final String TABLE_NAME = "message";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MSG_ID = "msgid";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_SUMMARY = "summary";
	public static final String COLUMN_STATUS = "status";
	private static final String DB_NAME = "msg.db";
	private static int DB_VERSION = 1;
	/**
	 * Column order matches the arguments in onCreate: _id autoincrement key, msgid long, title
	 * text, time long, content text, summary text, status integer.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists %s (  %s integer primary key autoincrement, %s long, %s text, %s long, %s text, %s text, %s integer)";
	private SQLiteDatabase database = null;
	/**
	 * Starts true, so isDirty reports true until a caller clears it.
	 */
	private boolean dirty = true;

	private static MessageDatabase instance;

	public synchronized static MessageDatabase getInstance() {
		if (instance == null) {
			synchronized (MessageDatabase.class) {
				if (instance == null) {
					instance = new MessageDatabase(BrowserApp.getAppContext());
				}
			}
		}
		return instance;
	}

	public MessageDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format(CREATE_TABLE_SQL, TABLE_NAME, COLUMN_ID, COLUMN_MSG_ID, COLUMN_TITLE, COLUMN_TIME,
				COLUMN_CONTENT, COLUMN_SUMMARY, COLUMN_STATUS));

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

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
	 * Opens only when there is no connection or the cached one has been closed. If a writable
	 * handle cannot be opened, it falls back to getReadableDatabase.
	 */
	public synchronized SQLiteDatabase getWritableDb() {
		if (isClosed()) {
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

	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Writes all non-null entries in one transaction, so either the whole batch commits or, after
	 * an exception, none of it does. Null entries are skipped, and every new row starts with
	 * status 0, which countUnread treats as unread.
	 */
	public void insertMessages(List<MsgInfo> msgInfoList) {
		if (msgInfoList == null || msgInfoList.size() <= 0) {
			return;
		}
		SQLiteDatabase db = getWritableDb();
		int size = msgInfoList.size();
		db.beginTransaction();
		ContentValues values;
		try {
			for (int i = 0; i < size; i++) {
				MsgInfo mi = msgInfoList.get(i);
				if (mi == null)
					continue;
				values = new ContentValues();
				values.put(COLUMN_MSG_ID, mi.getId());
				values.put(COLUMN_TITLE, mi.getTitle());
				values.put(COLUMN_TIME, mi.getCreateTime());
				values.put(COLUMN_CONTENT, mi.getContent());
				values.put(COLUMN_SUMMARY, mi.getSummary());
				values.put(COLUMN_STATUS, 0);
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
			dirty = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Returns one MsgInfo per distinct msgid, newest time first. It returns null when the table is
	 * empty or the query fails, so callers must handle null as well as a list.
	 */
	public List<MsgInfo> queryMessages() {
		SQLiteDatabase db = getWritableDb();
		Cursor cursor = null;
		try {
			String sql = "select * from " + TABLE_NAME + " group by " + COLUMN_MSG_ID + " order by " + COLUMN_TIME
					+ " desc";
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() <= 0) {
				return null;
			}
			List<MsgInfo> msgInfoList = new ArrayList<MsgInfo>();
			MsgInfo mi;
			while (cursor.moveToNext()) {
				mi = new MsgInfo();
				mi.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_MSG_ID)));
				mi.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
				mi.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
				mi.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
				mi.setSummary(cursor.getString(cursor.getColumnIndex(COLUMN_SUMMARY)));
				mi.setReadStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
				msgInfoList.add(mi);
			}
			return msgInfoList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				this.closeDatabase();
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Joins the newest msgids, at most AppPreferences.getMsgNum() of them, with semicolons. With a
	 * limit of 2 and ids 9, 7 and 4 in descending time order, the buffer becomes "9;7;", and the
	 * trailing separator is cut to give "9;7". A limit of zero or less, an empty table or a
	 * failure yields an empty string.
	 */
	public String getMessageIds() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		db = getWritableDb();
		StringBuffer buffer = new StringBuffer();
		int count = AppPreferences.getMsgNum();
		if (count <= 0) {
			return buffer.toString();
		}
		try {
			String sql = "select * from " + TABLE_NAME + " group by " + COLUMN_MSG_ID + " order by " + COLUMN_TIME
					+ " desc";
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() <= 0) {
				return buffer.toString();
			}
			int index = 0;
			while (cursor.moveToNext()) {
				buffer.append(cursor.getLong(cursor.getColumnIndex(COLUMN_MSG_ID)));
				buffer.append(";");
				if (++index == count) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				this.closeDatabase();
			if (cursor != null)
				cursor.close();
		}
		int len = buffer.length();
		if (len > 0) {
			len--;
			return buffer.substring(0, len);
		}
		return buffer.toString();
	}

	/**
	 * Sets the status on every row with this msgid, duplicates included, and marks the data dirty.
	 */
	public void updateStatus(long msgId, int status) {
		SQLiteDatabase db = getWritableDb();
		try {
			db.execSQL("update message set status=? where msgid=?", new Object[] { status, msgId });
			dirty = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts distinct msgids whose grouped row has status 0. The first count only detects an empty
	 * result and is reset before the loop.
	 */
	public int countUnread() {
		SQLiteDatabase db = getWritableDb();
		Cursor cursor = null;
		int count = 0;
		try {
			String sql = "select * from " + TABLE_NAME + " group by " + COLUMN_MSG_ID;
			cursor = db.rawQuery(sql, null);
			count = cursor.getCount();
			if (count <= 0)
				return 0;
			count = 0;
			while (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)) == 0) {
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				this.closeDatabase();
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
