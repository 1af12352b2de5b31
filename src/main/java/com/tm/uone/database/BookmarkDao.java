/*
 * Stores browser bookmarks as title, url and time rows in the "book_mark" table of the database
 * obtained from UoneDatabaseHelper, through a lazily created singleton. When the singleton is
 * first built it imports rows from a legacy file in the app files directory, one JSON object per
 * line, and then deletes that file. Each method that touches the table fetches the handle through
 * getDatabase and closes it again before returning, so no open handle is kept between calls. The
 * query methods return null rather than an empty list when nothing matches or a query throws.
 */
package com.tm.uone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tm.uone.BrowserApp;
import com.tm.uone.entity.BaseURLListItem;
import com.tm.uone.log.CrashLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkDao {

	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String TIME = "time";
	private static BookmarkDao instance = null;

	private static final String LEGACY_FILE_NAME = "bookmarks.dat";

	private SQLiteDatabase database = null;

	private final String TAG = "BookMarkDBHelper";

	/**
	 * Only the first call builds the instance and runs the legacy migration; later calls return
	 * that same instance whatever ctx is passed, and the constructor ignores ctx in favour of the
	 * application context.
	 */
	public static synchronized BookmarkDao getInstance(Context ctx) {
		if (instance == null) {
			synchronized (BookmarkDao.class) {
				if (instance == null) {
					instance = new BookmarkDao(ctx);
				}
			}
		}
		return instance;
	}

	private BookmarkDao(Context ctx) {
		// Migration therefore runs at most once per process, when the singleton is created.
		migrateFromFile(getDatabase());
	}

	private SQLiteDatabase getDatabase() {
		// The isOpen check is needed because every operation calls close() after use, so the next
		// call must fetch a fresh handle.
		if (null == database || !database.isOpen()) {
			database = UoneDatabaseHelper.getInstance(
					BrowserApp.getAppContext()).getDatabase();
		}
		return database;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Clearing the field makes getDatabase fetch a new handle from the helper on the next
		// call.
		if (null != database) {
			database.close();
			database = null;
		}
	}

	/**
	 * 旧版本收藏夹保存在bookmarks.dat文本中，将其数据迁移到数据库，然后删除该文件
	 * 
	 * @param db
	 */
	private void migrateFromFile(SQLiteDatabase db) {
		List<BaseURLListItem> oldItems = readLegacyFile();
		// Null means the file is absent. An empty list means it existed but yielded no valid
		// lines; in that case it is not deleted and will be read again on the next construction.
		if (oldItems == null || oldItems.size() <= 0) {
			return;
		}
		for (BaseURLListItem item : oldItems) {
			ContentValues values = new ContentValues();
			values.put(TITLE, item.getTitle());
			values.put(URL, item.getUrl());
			values.put(TIME, item.getTime());
			db.insert("book_mark", null, values);
		}
		// The file is removed only after every parsed row has been passed to insert. The log
		// records deleteLegacyFile's result.
		Log.e(TAG, "bookmarks.dat 旧数据移除 " + deleteLegacyFile());
	}

	/**
	 * 删除旧版本数据存储文件
	 */
	public boolean deleteLegacyFile() {
		// Returns false only when the path exists but is not a regular file, such as a directory;
		// an absent file counts as true.
		boolean result = true;
		File file = new File(BrowserApp.getAppContext().getFilesDir(),
				LEGACY_FILE_NAME);
		if (file.exists()) {
			if (file.isFile() && file.exists()) {
				file.delete();
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 从旧版本的bookmarks.dat文件读取收藏夹列表，文件不存在时返回null
	 */
	private synchronized List<BaseURLListItem> readLegacyFile() {
		List<BaseURLListItem> items = null;
		File mf = new File(BrowserApp.getAppContext().getFilesDir(),
				LEGACY_FILE_NAME);
		// Returning null here, not an empty list, is what lets migrateFromFile tell "no file"
		// apart from "file with no usable lines".
		if (!mf.exists()) {
			return items;
		}
		BufferedReader br = null;
		try {
			// The list is created before the file is opened, so an IOException partway through
			// still returns the lines parsed so far, and FileNotFoundException returns an empty
			// list.
			items = new ArrayList<BaseURLListItem>();
			br = new BufferedReader(new FileReader(mf));
			String line = null;
			JSONObject obj = null;
			BaseURLListItem bli = null;
			while ((line = br.readLine()) != null) {
				// Each line is one JSON object with title, url and time. A bad line or missing key
				// is skipped, and the other lines are still returned.
				try {
					obj = new JSONObject(line);
					bli = new BaseURLListItem();
					bli.setTitle(obj.getString("title"));
					bli.setUrl(obj.getString("url"));
					bli.setTime(obj.getLong("time"));
					items.add(bli);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			CrashLogger.logError(TAG, (Object) "bookmarks.dat is not found");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return items;
	}

	/**
	 * 添加到收藏夹
	 * 
	 * @param item
	 */
	public void addBookmark(BaseURLListItem item) {
		// Keeps the time carried by the item, whereas the two-string overload stamps the current
		// time.
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put(TITLE, item.getTitle());
		values.put(URL, item.getUrl());
		values.put(TIME, item.getTime());
		db.insert("book_mark", null, values);
		close();
	}

	/**
	 * 添加到收藏夹
	 * 
	 * @param b_url
	 * @param b_title
	 */
	public void addBookmark(String b_url, String b_title) {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put(TITLE, b_title);
		values.put(URL, b_url);
		values.put(TIME, System.currentTimeMillis());
		db.insert("book_mark", null, values);
		close();
	}

	/**
	 * 用新的书签列表替换原有收藏夹列表
	 * 
	 * @param newBookmarks
	 */
	public void replaceAll(List<BaseURLListItem> newBookmarks) {
		// A null or empty list leaves the existing bookmarks untouched, so this method cannot be
		// used to clear the table.
		if (null == newBookmarks || newBookmarks.size() < 1) {
			return;
		}

		SQLiteDatabase db = getDatabase();
		// The delete and the inserts run without a transaction, unlike ChannelDao.replaceChannels,
		// so each statement takes effect on its own.
		db.execSQL("delete from book_mark");

		ContentValues values;
		for (BaseURLListItem item : newBookmarks) {
			values = new ContentValues();
			values.put(TITLE, item.getTitle());
			values.put(URL, item.getUrl());
			values.put(TIME, item.getTime());
			db.insert("book_mark", null, values);
		}
		close();
	}

	/**
	 * Without the flag no order clause is added, so rows come back in whatever order SQLite
	 * returns them.
	 */
	public List<BaseURLListItem> getBookmarks(boolean isOrderByTimeDesc) {
		return queryBookmarks(isOrderByTimeDesc ? " order by " + TIME + " desc"
				: "");
	}

	public List<BaseURLListItem> findBookmarks(String url) {
		// An empty or null url returns every bookmark. Otherwise the url is inlined as a quoted
		// literal, so a'b becomes 'a''b'.
		return queryBookmarks(TextUtils.isEmpty(url) ? "" : " where " + URL
				+ " =  " + DatabaseUtils.sqlEscapeString(url));
	}

	/**
	 * Uses a bound argument. Returns false both when no row matches and when the query throws. The
	 * finally block closes the database before the cursor.
	 */
	public boolean hasBookmark(String url) {
		Cursor c = null;
		SQLiteDatabase db = getDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ").append(URL).append(" from ")
					.append("book_mark")
					.append(" where url = ?");
			String arg[] = new String[1];
			arg[0] = url;
			c = db.rawQuery(sql.toString(), arg);
			if (c.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				close();
			}
			if (null != c) {
				c.close();
			}
		}
		return false;
	}

	public List<String> getAllUrls() {
		Cursor c = null;
		SQLiteDatabase db = getDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select ").append(URL).append(" from ")
					.append("book_mark");
			c = db.rawQuery(sql.toString(), null);
			// An empty table yields null, not an empty list.
			if (c.getCount() <= 0) {
				return null;
			}
			List<String> urls = new ArrayList<String>();
			while (c.moveToNext()) {
				urls.add(c.getString(c.getColumnIndex(URL)));
			}
			return urls;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				close();
			}
			if (null != c) {
				c.close();
			}
		}
		return null;

	}

	/**
	 * The argument is a raw suffix appended straight after the table name, either an order by or a
	 * where clause, so it must start with a space or be empty.
	 */
	private List<BaseURLListItem> queryBookmarks(String order) {
		Cursor c = null;
		SQLiteDatabase db = getDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select * from ")
					.append("book_mark").append(order);
			c = db.rawQuery(sql.toString(), null);
			if (c.getCount() <= 0) {
				return null;
			}
			List<BaseURLListItem> urls = new ArrayList<BaseURLListItem>();
			BaseURLListItem item = null;
			while (c.moveToNext()) {
				item = new BaseURLListItem();
				item.setTitle(c.getString(c.getColumnIndex(TITLE)));
				item.setUrl(c.getString(c.getColumnIndex(URL)));
				// The time column is read as text and parsed. A non-numeric value throws
				// NumberFormatException, which the catch below turns into a null result for the
				// whole query.
				item.setTime(Long.parseLong((c.getString(c
						.getColumnIndex(TIME)))));
				urls.add(item);
			}
			return urls;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				close();
			}
			if (null != c) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * 移除收藏夹
	 * 
	 * @param url
	 */
	public void removeBookmark(String url) {
		SQLiteDatabase db = getDatabase();
		// Removes every row whose url equals the argument.
		db.delete("book_mark", URL + " = ?", new String[] { url });
		close();
	}

	public void removeBookmarks(List<String> urls) {
		StringBuffer buffer = new StringBuffer();
		String args[] = new String[urls.size()];
		// For two urls the loop yields "url in ( ?, ?," and the trailing comma is then dropped,
		// giving "url in ( ?, ? )". An empty list gives "url in ( )", which SQLite accepts and
		// which matches no rows.
		buffer.append(URL).append(" in (");
		if (urls.size() > 0) {
			for (int i = 0; i < urls.size(); i++) {
				buffer.append(" ?,");
				args[i] = urls.get(i);
			}
			buffer.deleteCharAt(buffer.length() - 1);
		}
		buffer.append(" )");
		SQLiteDatabase db = getDatabase();
		db.delete("book_mark", buffer.toString(), args);
		close();
	}

	/**
	 * Changes title and url on every row whose url equals oldurl. The time column is left as it
	 * was.
	 */
	public void updateBookmark(String oldurl, String title, String url) {
		ContentValues values = new ContentValues();
		values.put(TITLE, title);
		values.put(URL, url);

		getDatabase().update("book_mark", values,
				URL + " = ?", new String[] { oldurl });
		close();
	}

	/**
	 * Orders items newest first. As a raw Comparator it casts both arguments, so anything that is
	 * not a BaseURLListItem throws ClassCastException.
	 */
	private static class TimeDescComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByTime((BaseURLListItem) lhs, (BaseURLListItem) rhs);
		}

		public int compareByTime(BaseURLListItem lhs, BaseURLListItem rhs) {
			long l_time = lhs.getTime();
			long r_time = rhs.getTime();
			// The values are compared rather than subtracted, because the difference of two long
			// times cast to int could overflow. For example, times 200 and 100 give -1, so 200
			// sorts first.
			return l_time > r_time ? -1 : l_time < r_time ? 1 : 0;
		}

	}

}
