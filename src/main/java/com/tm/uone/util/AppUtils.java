package com.tm.uone.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tm.uone.BrowserApp;

import java.net.URLEncoder;

import device.id.AndroidIdProvider;
import device.id.IdRecord;

/**
 * Small helpers of the app: sizes, times, versions and the device's ids.
 */
public class AppUtils {

    public static int dpToPx(Context context, int dp) {
        return BrowserUtils.dipToPx(context, dp);
    }

    public static String formatTime(long time, String pattern) {
        return BrowserUtils.formatDate(time, pattern);
    }

    public static String formatFileSize(long size) {
        return FileUtil.formatFileSize(size, false);
    }

    /**
     * Escapes the characters of a URL that an HTTP request line cannot hold (spaces and non-ASCII),
     * leaving the rest as it is.
     */
    public static String urlEncode(String url) {
        StringBuilder out = new StringBuilder();
        try {
            for (int i = 0; i < url.length(); i++) {
                char c = url.charAt(i);
                if (c == ' ') {
                    out.append("%20");
                } else if (c > 0x7f) {
                    out.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } else {
                    out.append(c);
                }
            }
        } catch (Exception e) {
            return url;
        }
        return out.toString();
    }

    /**
     * Compares two versions: by their dotted names, number by number, and by their codes when the
     * names are equal or not numeric. Positive when the first is the newer one.
     */
    public static int compareVersionsWithFallback(String name1, int code1, String name2, int code2) {
        try {
            String[] parts1 = name1.split("\\.");
            String[] parts2 = name2.split("\\.");
            for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
                int n1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
                int n2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
                if (n1 != n2) {
                    return n1 > n2 ? 1 : -1;
                }
            }
        } catch (Exception e) {
            // names that are missing or not numeric leave the codes to decide
        }
        return code1 == code2 ? 0 : (code1 > code2 ? 1 : -1);
    }

    /**
     * The device id (IMEI), or "" when the system does not give it.
     */
    public static String getDeviceId2(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The id the heartbeat reports the device under: its Android id, or "" when there is none.
     */
    public static String getAdId() {
        AndroidIdProvider provider = new AndroidIdProvider(BrowserApp.getAppContext());
        provider.refresh();
        IdRecord record = provider.getCurrentRecord();
        return record == null ? "" : record.getValue();
    }
}
