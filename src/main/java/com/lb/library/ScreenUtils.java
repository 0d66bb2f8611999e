/*
 * Reads the current screen size and orientation from the resources of the given context, so the
 * values follow the configuration in effect at the time of the call.
 */
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

	/**
	 * The screen width times scale, in pixels.
	 */
	public static int getScaleWidthOfScreen(Context context, float scale) {
		// The cast drops the fraction, so 1080 pixels at scale 0.333 gives about 359.64, which
		// becomes 359.
		return (int) (context.getResources().getDisplayMetrics().widthPixels * scale);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
