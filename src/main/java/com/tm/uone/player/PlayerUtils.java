/*
 * Formats playback positions as clock strings, reads display sizes, and sets per-page player flags
 * on a MediaPlayerInfo. The flags come from the video player config in AppPreferences. The domain
 * list string is matched against the host of the page URL to decide whether the original view or
 * the hijack source is used.
 */
package com.tm.uone.player;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.MediaPlayerInfo;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class PlayerUtils {

    /**
     * The position is divided by 60, so it is counted in seconds, while the duration is compared
     * against 3600000. For example, position 3725 gives minute 62, hour 1, minute 2 and second
     * 3725 - 3600 - 120 = 5, so the result is "01:02:05".
     */
    public static String formatTimeMillis(long position, long duration) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long second = 0;
        if (position <= 0) {
            timeStr = "00:00";
        } else {
            minute = position / 60;
            if (minute < 60) {
                second = position % 60;
                timeStr = padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                hour = minute / 60;
                // Reached once minute / 60 exceeds 99, that is for positions of 360000 or more.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = position - hour * 3600 - minute * 60;
                timeStr = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
            }
        }
        // For example, with a duration of 3600000 or more, position 125 gives "02:05", which is
        // widened to "00:02:05". A string that already has hours has length 8 and is left as is.
        if (duration / 3600000 > 0) {
            if (timeStr.length() < 6) {
                timeStr = "00:" + timeStr;
            }
        }
        return timeStr;
    }

    /**
     * Same steps as formatTimeMillis for an int position, including the seconds unit and the
     * 3600000 duration check.
     */
    public static String formatTime(int position, long duration) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (position <= 0) {
            timeStr = "00:00";
        } else {
            minute = position / 60;
            if (minute < 60) {
                second = position % 60;
                timeStr = padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = position - hour * 3600 - minute * 60;
                timeStr = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
            }
        }
        if (duration / 3600000 > 0) {
            if (timeStr.length() < 6) {
                timeStr = "00:" + timeStr;
            }
        }
        return timeStr;
    }

    /**
     * Only 0 to 9 gain a leading zero. For example, 7 becomes "07", 42 stays "42" and -3 stays
     * "-3".
     */
    public static String padTwoDigits(long num) {
        if (num >= 0 && num < 10) {
            return "0" + Long.toString(num);
        } else {
            return num + "";
        }
    }

    /**
     * Returns the smaller side of the default display, so the result is the same in either
     * orientation.
     */
    public static int getShortSide(Activity act) {
        WindowManager wd = act.getWindowManager();
        int w = wd.getDefaultDisplay().getWidth();
        int h = wd.getDefaultDisplay().getHeight();
        return w < h ? w : h;
    }

    /**
     * Returns the larger side of the default display, the counterpart of getShortSide.
     */
    public static int getLongSide(Activity act) {
        WindowManager wd = act.getWindowManager();
        int w = wd.getDefaultDisplay().getWidth();
        int h = wd.getDefaultDisplay().getHeight();
        return w < h ? h : w;
    }

    /**
     * Calls Display.getRealMetrics by reflection, and any failure is printed and yields 0. The
     * context must be an Activity, or the cast throws ClassCastException.
     */
    private static int getRealScreenHeight(Context context) {
        int realscreenHeight = 0;
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realscreenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realscreenHeight;
    }

    /**
     * Subtracts the usable display height from the real height. When the reflective lookup fails,
     * the real height is 0 and the whole display height is returned negated.
     */
    public static int getBottomBarHeight(Context context) {
        return getRealScreenHeight(context) - ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * The return value always equals the flag written to the tag, except for a null or about:blank
     * URL, which returns true and leaves the tag untouched. For example, with a config list naming
     * the page's host, the result is false. With a host that is not listed, it is true.
     */
    public static boolean updateOriginViewFlag(MediaPlayerInfo tag, String webUrl) {
        //web页地址为空或未初始化
        if (webUrl == null || webUrl.startsWith("about:blank")) {
            return true;
        }
        //配置文件中不允许使用原播放器，默认使用ijk播放器
        if (AppPreferences.getVideoPlayerConfig() == null || TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(AppPreferences.getVideoPlayerConfig().getVideoPlayDomain())) {
            tag.setUseOriginView(true);
            return true;
        }
        //如果不支持任何网页都使用原播放器
        if (AppPreferences.getVideoPlayerConfig().getVideoPlayDomain().equals("*")) {
            tag.setUseOriginView(false);
            return false;
        }
        //检查域名是否在原播放器支持的白名单中
        String domain;
        try {
            domain = new URL(webUrl).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            tag.setUseOriginView(true);
            return true;
        }
        //在白名单中使用原播放器
        if (containsHost(AppPreferences.getVideoPlayerConfig().getVideoPlayDomain(), domain)) {
            tag.setUseOriginView(false);
            return false;
        }
        tag.setUseOriginView(true);
        return true;
    }

    /**
     * Sets the hijack flag to true only when the hijack service URL is configured and the page's
     * host is listed or the list is "*". Every other case, including a malformed page URL, sets it
     * to false.
     */
    public static void updateHijackFlag(MediaPlayerInfo tag, String webUrl) {
        //配置文件中不允许使用播放，不使用劫持源
        if (AppPreferences.getVideoPlayerConfig() == null || TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(AppPreferences.getVideoPlayerConfig().getCrackSourceDomain())) {
            tag.setUseHijack(false);
            return;
        }
        //检查域名是否在劫持源支持的白名单中
        String domain;
        try {
            domain = new URL(webUrl).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            tag.setUseHijack(false);
            return;
        }
        //在白名单中使用劫持源
        if (!TextUtils.isEmpty(AppPreferences.getVideoHijackUrl()) && (containsHost(AppPreferences.getVideoPlayerConfig().getCrackSourceDomain(), domain) || AppPreferences.getVideoPlayerConfig().getCrackSourceDomain().equals("*"))) {
            tag.setUseHijack(true);
            return;
        }
        tag.setUseHijack(false);
    }

    /**
     * Finds the host as a whole entry in the list, where the neighbours on both sides must be
     * absent or non-host characters. For example, host b.c matches in "xb.c,b.c" only at index 5,
     * because at index 1 it is preceded by the letter x.
     */
    private static boolean containsHost(String domains, String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        int idx = domains.indexOf(host);
        while (idx >= 0) {
            int end = idx + host.length();
            boolean startOk = idx == 0 || !isHostChar(domains.charAt(idx - 1));
            boolean endOk = end == domains.length() || !isHostChar(domains.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // Searching again from one past the previous match also checks overlapping
            // occurrences.
            idx = domains.indexOf(host, idx + 1);
        }
        return false;
    }

    private static boolean isHostChar(char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == '-';
    }

}
