/*
 * Builds a background drawable that switches between two solid colors while the view is pressed.
 */
package com.lb.library;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ViewState {

	/**
	 * pressedColor while pressed, normalColor in every other state.
	 */
	public static Drawable createPressedSelector(int normalColor, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		// The pressed state must be added first: a StateListDrawable takes the first matching
		// entry, and the empty state set matches every state.
		drawable.addState(new int[] {}, new ColorDrawable(normalColor));
		return drawable;
	}
}
