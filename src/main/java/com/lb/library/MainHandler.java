package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared by the library.
 */
public class MainHandler {
	private static Handler sHandler;

	public static synchronized Handler get() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}
}
