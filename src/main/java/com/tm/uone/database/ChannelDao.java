/*
 * Keeps the channel list in the "channel" table through a lazily created singleton, stamping each
 * row with the time it was written. Every method fetches the database handle on demand and closes
 * it before returning. Each write that finishes without an exception sets the changed flag.
 * Callers read the flag with isChanged and clear it with setChanged; it is never reset inside this
 * class.
 */
package com.tm.uone.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tm.uone.BrowserApp;
import com.tm.uone.entity.ChannelpageUnit;

import java.util.ArrayList;
import java.util.List;

public class ChannelDao {

	public static final String ID = "id";
	public static final String CODE = "code";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String IS_DEFAULT = "isDefault";
	public static final String CATEGORY_NAME = "categaryName";
	public static final String CATEGORY_CODE = "categaryCode";
	public static final String IS_DEFAULT_CATEGORY = "isDefaultCategory";
	public static final String DATE = "date";
	private static ChannelDao instance = null;

	/**
	 * Per-instance flag. It is set true after saveChannel, replaceChannels, deleteChannel or
	 * clearChannels complete, and cleared only through setChanged.
	 */
	private boolean changed = false;

	private SQLiteDatabase database = null;

	public static synchronized ChannelDao getInstance() {
		if (instance == null) {
			synchronized (ChannelDao.class) {
				if (instance == null) {
					instance = new ChannelDao();
				}
			}
		}
		return instance;
	}

	/**
	 * The constructor is public, so an instance made directly has its own handle and changed flag,
	 * separate from the singleton's.
	 */
	public ChannelDao() {
	}

	private SQLiteDatabase getDatabase() {
		// Unlike BookmarkDao this checks only for null. It relies on close() resetting the field,
		// not on isOpen.
		if (null == database) {
			database = UoneDatabaseHelper.getInstance(
					BrowserApp.getAppContext()).getDatabase();
		}
		return database;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (null != database) {
			database.close();
			database = null;
		}
	}

	/**
	 * 保存标签
	 * 
	 * @param channelpageUnit
	 */
	public boolean saveChannel(ChannelpageUnit channelpageUnit) {
		try {
			SQLiteDatabase db = getDatabase();
			ContentValues values = new ContentValues();
			values.put(CODE, channelpageUnit.getCode());
			values.put(NAME, channelpageUnit.getName());
			values.put(URL, channelpageUnit.getUrl());
			values.put(IS_DEFAULT, channelpageUnit.getIsDefault());
			values.put(CATEGORY_NAME, channelpageUnit.getCategaryName());
			values.put(CATEGORY_CODE, channelpageUnit.getCategaryCode());
			values.put(IS_DEFAULT_CATEGORY,
					channelpageUnit.getIsDefaultCategory());
			// The date is the time of insertion, not a value taken from the unit.
			values.put(DATE, System.currentTimeMillis());
			db.insert("channel", null, values);
			close();
			changed = true;
			return true;
		} catch (Exception e) {
			// On an exception the database is not closed and the changed flag keeps its earlier
			// value.
			return false;
		}
	}

	/**
	 * 标签列表个数
	 * 
	 * @return
	 */
	public long countChannels() {
		// count(*) always yields exactly one row, so moveToFirst is enough. Any exception gives 0.
		Cursor c = null;
		SQLiteDatabase db = getDatabase();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from ").append(
					"channel");
			c = db.rawQuery(sb.toString(), null);
			c.moveToFirst();
			return c.getLong(0);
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
		return 0;
	}

	public void replaceChannels(List<ChannelpageUnit> channels) {
		SQLiteDatabase db = getDatabase();
		// Wrapping the delete and inserts in one transaction means that if anything throws,
		// including a null list, endTransaction rolls back and the old channels remain. An empty
		// list commits and leaves the table empty.
		db.beginTransaction();
		try {
			db.execSQL("delete from channel");
			ContentValues values;
			for (ChannelpageUnit item : channels) {
				values = new ContentValues();
				values.put(CODE, item.getCode());
				values.put(NAME, item.getName());
				values.put(URL, item.getUrl());
				values.put(IS_DEFAULT, item.getIsDefault());
				values.put(CATEGORY_NAME, item.getCategaryName());
				values.put(CATEGORY_CODE, item.getCategaryCode());
				values.put(IS_DEFAULT_CATEGORY, item.getIsDefaultCategory());
				values.put(DATE, System.currentTimeMillis());
				db.insert("channel", null, values);
			}
			db.setTransactionSuccessful();
			changed = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction must end before close() drops the handle.
			db.endTransaction();
			close();
		}
	}

	/**
	 * 删除标签
	 * 
	 * @param code
	 */
	public boolean deleteChannel(String code) {
		try {
			SQLiteDatabase db = getDatabase();
			// Deletes every row with that code and returns true even when none matched.
			db.delete("channel", CODE + " = ?",
					new String[] { code });
			close();
			changed = true;
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * 清空标签
	 */
	public void clearChannels() {
		try {
			SQLiteDatabase db = getDatabase();
			db.execSQL("delete from channel");
			close();
			changed = true;
		} catch (Exception e) {
			// A failed clear leaves the flag as it was, keeping any earlier unreported change.
			e.printStackTrace();
		}

	}

	public List<ChannelpageUnit> getChannels() {
		Cursor c = null;
		SQLiteDatabase db = getDatabase();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select *").append(" from ")
					.append("channel");
			c = db.rawQuery(sb.toString(), null);
			// An empty table yields null, not an empty list.
			if (c.getCount() <= 0) {
				return null;
			}
			List<ChannelpageUnit> memo = new ArrayList<ChannelpageUnit>();
			ChannelpageUnit chan = null;
			while (c.moveToNext()) {
				chan = new ChannelpageUnit();
				chan.setCode(c.getString(c.getColumnIndex(CODE)));
				chan.setName(c.getString(c.getColumnIndex(NAME)));
				chan.setUrl(c.getString(c.getColumnIndex(URL)));
				chan.setIsDefault(c.getInt(c.getColumnIndex(IS_DEFAULT)));
				chan.setCategaryCode(c.getString(c
						.getColumnIndex(CATEGORY_CODE)));
				chan.setCategaryName(c.getString(c
						.getColumnIndex(CATEGORY_NAME)));
				chan.setIsDefaultCategory(c.getInt(c
						.getColumnIndex(IS_DEFAULT_CATEGORY)));
				chan.setDate(c.getLong(c.getColumnIndex(DATE)));
				memo.add(chan);
			}
			return memo;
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

	public List<String> getChannelNames() {
		Cursor c = null;
		SQLiteDatabase db = getDatabase();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select ").append(NAME).append(" from ")
					.append("channel");
			c = db.rawQuery(sb.toString(), null);
			if (c.getCount() <= 0) {
				return null;
			}
			List<String> labels = new ArrayList<String>();
			while (c.moveToNext()) {
				labels.add(c.getString(c.getColumnIndex(NAME)));
			}
			return labels;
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
	 * Reading the flag does not reset it. Callers clear it with setChanged(false) once they have
	 * acted on the change.
	 */
	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

}
