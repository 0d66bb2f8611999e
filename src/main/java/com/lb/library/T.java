/*
 * Shows toasts through one shared Toast that is created lazily and then reused, so each new
 * message replaces the text and duration of the last one. Every public overload ends in showToast,
 * and the int overloads first resolve a string resource. showToast runs the work at once on the
 * main thread, or posts it through MainHandler.get() from any other thread.
 */
package com.lb.library;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class T {
	public static Toast mToast;

	private static void showToastOnMainThread(Context context, int duration, CharSequence message){
		// Built from the application context so the static toast does not keep an Activity; the
		// empty text and short duration are overwritten below on every call.
		if (mToast == null) {//只有mToast==null才new
			mToast = Toast.makeText(context.getApplicationContext(), "",Toast.LENGTH_SHORT);
		}
		mToast.setDuration(duration);
		mToast.setText(message);
		mToast.show();
	}

	public static void showShort(final Context context, final CharSequence message) {
		showToast(context, Toast.LENGTH_SHORT, message);
	}

	public static void showShort(final Context context, final int message) {
		showToast(context, Toast.LENGTH_SHORT, context.getResources().getString(message));
	}

	public static void showLong(final Context context, final CharSequence message) {
		showToast(context, Toast.LENGTH_LONG, message);
	}

	public static void showLong(final Context context, final int message) {
		showToast(context, Toast.LENGTH_LONG, context.getResources().getString(message));
	}

	public static void show(final Context context, final CharSequence message, final int duration) {
		showToast(context, duration, message);
	}

	public static void show(final Context context, final int message, final int duration) {
		showToast(context, duration, context.getResources().getString(message));
	}

	public static void showToast(final Context context, final int duration, final CharSequence message) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			showToastOnMainThread(context, duration, message);
		} else {
			// Off the main thread the toast is shown later, not before showToast returns.
			MainHandler.get().post(new Runnable() {
				@Override
				public void run() {
					showToastOnMainThread(context, duration, message);
				}
			});
		}
	}
}
