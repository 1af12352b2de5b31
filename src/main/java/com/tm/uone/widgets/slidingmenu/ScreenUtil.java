package com.tm.uone.widgets.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.tm.uone.util.BrowserUtils;

/**
 * Screen sizes and the window's brightness.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return BrowserUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return BrowserUtils.getScreenHeight(context);
    }

    /**
     * The system's status bar height, 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The window's brightness from 0 to 1: its own, or the system setting's while it has none.
     */
    public static float getWindowBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            brightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        return brightness;
    }

    /**
     * Sets the window's brightness, kept within 0.01 to 1; a value below 0 hands it back to the
     * system setting.
     */
    public static void setWindowBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(0.01f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(params);
    }
}
