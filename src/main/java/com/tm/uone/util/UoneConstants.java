package com.tm.uone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;

/**
 * The app's folders and fixed values.
 */
public class UoneConstants {
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /** The app's folder on external storage; images saved to the gallery go here. */
    public static final String DOWNLOAD_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/uone";
    public static final String UONE_DOWNLOAD_DIR = DOWNLOAD_DIR_PATH + "/download";
    public static final String M3U8_DIR_PATH = UONE_DOWNLOAD_DIR + "/m3u8";
    public static final String ERROR_CODE_FILE_PATH = DOWNLOAD_DIR_PATH + "/log/errorcode.txt";

    /** Where a hot-update patch is unzipped; it ends in "/", as the unzip appends entry names. */
    public static final String PATCH_DIR_PATH = BrowserApp.getAppContext().getFilesDir().getAbsolutePath() + "/patch/";

    public static Bitmap getAppIcon() {
        return BitmapFactory.decodeResource(BrowserApp.getAppContext().getResources(), R.mipmap.icon_uone64);
    }
}
