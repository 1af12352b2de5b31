package com.tm.uone.browser;

import android.content.Context;

import com.tm.uone.database.HistoryDatabaseHelper;

/**
 * Clears what the browser remembers of the pages the user visited.
 */
public class BrowserDataCleaner {

    public static void clearHistory(Context context) {
        HistoryDatabaseHelper.getInstance().deleteAll();
    }
}
