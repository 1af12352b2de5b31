package com.tm.uone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tm.uone.entity.HomepageUnit;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.entity.NewHomePageUnitRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's own entries of the home page grid, table custom_hot_apps of uone.db. The primary key
 * "name" is the entry's code, or its URL for a page added from the browser; "times" keeps the
 * order. Every entry the user adds has itemStatus 1001; the grid's own entries (the server's
 * recommends and the add cell) are not kept here. Each write marks the data changed, which the
 * home page clears once it has reloaded.
 */
public class CustomHotAppStore {
    public static final int STATUS_CUSTOM = 1001;
    private static final String TABLE = UoneDatabaseHelper.TABLE_CUSTOM_HOT_APPS;
    private static CustomHotAppStore instance;
    private final Context context;
    private boolean dataChanged = false;

    private CustomHotAppStore(Context context) {
        this.context = context;
    }

    public static synchronized CustomHotAppStore getInstance(Context context) {
        if (instance == null) {
            instance = new CustomHotAppStore(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        return UoneDatabaseHelper.getInstance(context).getDatabase();
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * The stored entries in their order, at most limit of them.
     */
    public List<NewHomePageUnitRecord> getRecords(int limit) {
        List<NewHomePageUnitRecord> records = new ArrayList<NewHomePageUnitRecord>();
        Cursor cursor = getDatabase().query(TABLE, null, null, null, null, null, "times", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                NewHomePageUnitRecord record = new NewHomePageUnitRecord();
                record.setCode(cursor.getString(cursor.getColumnIndex("name")));
                record.setName(cursor.getString(cursor.getColumnIndex("title")));
                record.setLinkUrl(cursor.getString(cursor.getColumnIndex("webUrl")));
                record.setImgUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                record.setItemStatus(cursor.getInt(cursor.getColumnIndex("itemStatus")));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Keeps the user's entries of the grid as the grid now shows them: their order and names.
     */
    public void replaceAllRecords(List<NewHomePageUnitRecord> records) {
        List<HomepageUnit> units = new ArrayList<HomepageUnit>();
        for (NewHomePageUnitRecord record : records) {
            if (record.getItemStatus() == STATUS_CUSTOM) {
                units.add(toUnit(record.getCode(), record.getName(), record.getLinkUrl(), record.getImgUrl()));
            }
        }
        replaceAllApps(units);
    }

    public List<HomepageUnit> getAllApps() {
        List<HomepageUnit> units = new ArrayList<HomepageUnit>();
        Cursor cursor = getDatabase().query(TABLE, null, null, null, null, null, "times");
        try {
            while (cursor.moveToNext()) {
                HomepageUnit unit = new HomepageUnit();
                unit.setName(cursor.getString(cursor.getColumnIndex("name")));
                unit.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                unit.setType(cursor.getString(cursor.getColumnIndex("type")));
                unit.setDestination(cursor.getString(cursor.getColumnIndex("destination")));
                unit.setWebURL(cursor.getString(cursor.getColumnIndex("webUrl")));
                unit.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                unit.setCategoryType(cursor.getString(cursor.getColumnIndex("categoryType")));
                unit.setItemStatus(cursor.getInt(cursor.getColumnIndex("itemStatus")));
                units.add(unit);
            }
        } finally {
            cursor.close();
        }
        return units;
    }

    public void replaceAllApps(List<HomepageUnit> units) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (HomepageUnit unit : units) {
                insert(db, unit);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        dataChanged = true;
    }

    public Set<String> getNames() {
        Set<String> names = new HashSet<String>();
        Cursor cursor = getDatabase().query(TABLE, new String[] { "name" }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    public long getCount() {
        Cursor cursor = getDatabase().rawQuery("select count(*) from " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean existsByName(String name) {
        Cursor cursor = getDatabase().query(TABLE, new String[] { "name" }, "name = ?", new String[] { name }, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public boolean insertHomepageUnit(NewHomePageUnit unit) {
        return insert(toUnit(unit.getCode(), unit.getName(), unit.getLinkUrl(), unit.getImgUrl()));
    }

    /**
     * A page added from the browser: its URL is its name and its link; it has no image, so the grid
     * shows its title's first letter.
     */
    public boolean insertCustomApp(String name, String title, String url) {
        return insert(toUnit(name, title, url, null));
    }

    public void updateByName(String name, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("webUrl", url);
        values.put("destination", url);
        getDatabase().update(TABLE, values, "name = ?", new String[] { name });
        dataChanged = true;
    }

    public void deleteByName(String name) {
        getDatabase().delete(TABLE, "name = ?", new String[] { name });
        dataChanged = true;
    }

    private boolean insert(HomepageUnit unit) {
        boolean inserted = insert(getDatabase(), unit);
        dataChanged |= inserted;
        return inserted;
    }

    private boolean insert(SQLiteDatabase db, HomepageUnit unit) {
        ContentValues values = new ContentValues();
        values.put("name", unit.getName());
        values.put("times", nextTimes(db));
        values.put("date", System.currentTimeMillis());
        values.put("title", unit.getTitle());
        values.put("type", unit.getType());
        values.put("destination", unit.getDestination());
        values.put("webUrl", unit.getWebURL());
        values.put("imageUrl", unit.getImageUrl());
        values.put("categoryType", unit.getCategoryType());
        values.put("itemStatus", unit.getItemStatus());
        return db.insert(TABLE, null, values) != -1;
    }

    private static long nextTimes(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select coalesce(max(times) + 1, 0) from " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static HomepageUnit toUnit(String name, String title, String url, String imageUrl) {
        HomepageUnit unit = new HomepageUnit();
        unit.setName(name);
        unit.setTitle(title);
        unit.setDestination(url);
        unit.setWebURL(url);
        unit.setImageUrl(imageUrl);
        unit.setItemStatus(STATUS_CUSTOM);
        return unit;
    }
}
