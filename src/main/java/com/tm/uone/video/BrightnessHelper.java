package com.tm.uone.video;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The brightness of one screen's window, 0 to 255; until one is set it is the system's.
 */
public class BrightnessHelper {

	public static int getBrightness(Activity activity) {
		float windowBrightness = activity.getWindow().getAttributes().screenBrightness;
		if (windowBrightness >= 0) {
			return Math.round(windowBrightness * 255);
		}
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		attributes.screenBrightness = Math.max(0, Math.min(brightness, 255)) / 255f;
		activity.getWindow().setAttributes(attributes);
	}
}
