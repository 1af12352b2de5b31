package com.tm.uone.browser;

import android.content.Context;
import android.database.Cursor;

import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.database.HistoryDatabaseHelper;
import com.tm.uone.entity.HistoryItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and clears what the browser remembers of the pages the user visited (HistoryDatabaseHelper).
 */
public class BrowserDataCleaner {

    /**
     * The pages visited, newest first; a page kept as a bookmark or on the home page is marked so.
     */
    public static List<HistoryItem> loadHistory(Context context) {
        Set<String> saved = new HashSet<String>(CustomHotAppStore.getInstance(context).getNames());
        List<String> bookmarks = BookmarkDao.getInstance(context).getAllUrls();
        if (bookmarks != null) {
            saved.addAll(bookmarks);
        }
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        Cursor cursor = HistoryDatabaseHelper.getInstance().getReadableDatabase().query(
                HistoryDatabaseHelper.TABLE_HISTORY, null, null, null, null, null,
                HistoryDatabaseHelper.COLUMN_TIME + " desc");
        try {
            while (cursor.moveToNext()) {
                HistoryItem item = new HistoryItem();
                item.setUrl(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.COLUMN_URL)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.COLUMN_TITLE)));
                item.setTime(cursor.getLong(cursor.getColumnIndex(HistoryDatabaseHelper.COLUMN_TIME)));
                item.setBookMarked(saved.contains(item.getUrl()));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public static void clearHistory(Context context) {
        HistoryDatabaseHelper.getInstance().deleteAll();
    }
}
