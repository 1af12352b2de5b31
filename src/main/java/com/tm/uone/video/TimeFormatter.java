package com.tm.uone.video;

import java.util.Locale;

/**
 * Play time as mm:ss, or h:mm:ss from an hour up.
 */
public class TimeFormatter {

	public static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
