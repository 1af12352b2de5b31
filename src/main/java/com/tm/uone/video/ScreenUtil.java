package com.tm.uone.video;

/**
 * Screen shape helpers of the video screen.
 */
public class ScreenUtil {

	/**
	 * Whether two width/height ratios are the same shape, within 5 %.
	 */
	public static boolean isAspectMatch(float ratio, float otherRatio) {
		return Math.abs(ratio - otherRatio) <= ratio * 0.05f;
	}
}
