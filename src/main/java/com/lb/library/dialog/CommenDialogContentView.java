/*
 * A dialog root that passes each configuration change, such as a rotation, to one optional
 * listener after the FrameLayout has handled it.
 */
package com.lb.library.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

/**
 * Root view of the common dialogs; it tells its listener when its configuration changes.
 */
public class CommenDialogContentView extends FrameLayout {
	/**
	 * Null means no listener; setting a new listener replaces the old one.
	 */
	private OnConfigurationChangeListener mOnConfigurationChangeListener;

	public CommenDialogContentView(Context context) {
		super(context);
	}

	public void setOnConfigurationChangeListener(OnConfigurationChangeListener listener) {
		mOnConfigurationChangeListener = listener;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// The frame handles the change itself before the listener is told, so the listener sees
		// the view already updated.
		super.onConfigurationChanged(newConfig);
		if (mOnConfigurationChangeListener != null) {
			mOnConfigurationChangeListener.onConfigurationChanged(newConfig);
		}
	}

	public interface OnConfigurationChangeListener {
		void onConfigurationChanged(Configuration newConfig);
	}
}
