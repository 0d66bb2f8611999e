/*
 * Sets a drawable as a view's background; the view must not be null.
 */
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtil {

	public static void setViewBg(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
