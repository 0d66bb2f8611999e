/*
 * Base dialog that puts each instance in a static map keyed by its params' tag, so dialogs can
 * later be found and dismissed by tag, by Activity, or all at once. The constructor registers
 * itself and wraps the subclass's onCreateView result in a CommenDialogContentView. It then
 * applies size, dim and background from the params and listens for its own dismissal, which
 * removes the map entry and forwards to the params' dismiss listener. Configuration changes
 * reapply the window params.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lb.library.L;
import com.lb.library.ScreenUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 公用的基本Dialog
 */
public abstract class CommenBaseDialog extends Dialog implements DialogInterface.OnDismissListener,
		CommenDialogContentView.OnConfigurationChangeListener {

	private CommenBaseParams mParams;

	/**
	 * Shared by all dialogs; an entry lives from construction until onDismiss removes it, so a
	 * dialog that is never dismissed stays referenced here.
	 */
	protected final static Map<String, CommenBaseDialog> DIALOG_CACHE = new HashMap<String, CommenBaseDialog>();
	private OnDismissListener mOnDismissListener;
	private String tag;

	public CommenBaseDialog(Context context, CommenBaseParams params) {
		super(context);
		mParams = params;
		// The default tag is the context's toString followed by the params' toString, which lets
		// dismissDialogInActivity match dialogs by an Activity prefix.
		tag = mParams.getTag(context);
		mOnDismissListener = mParams.mOnDismissListener;
		L.i("CommenBaseDialog", "create:" + tag);
		DIALOG_CACHE.put(mParams.getTag(context), this);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		CommenDialogContentView content = new CommenDialogContentView(context);
		content.setOnConfigurationChangeListener(this);
		content.addView(onCreateView(context, mParams));
		setContentView(content);
		setWindowParams();
		setCancelable(mParams.cancelable);
		setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);
		// Listening to itself is what evicts the map entry; the caller's listener from the params
		// is called from onDismiss instead.
		setOnDismissListener(this);
	}

	protected void setWindowParams() {
		if (getWindow() != null || mParams != null) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			if (lp != null) {
				// Width is the smaller of the requested width and getScaleWidthOfScreen at scale
				// 0.9, so a larger request is capped.
				lp.width = Math.min(ScreenUtils.getScaleWidthOfScreen(getContext(), 0.9f), mParams.width);
				lp.height = mParams.height;
				lp.gravity = Gravity.CENTER;
				lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				lp.dimAmount = mParams.dimAmount;
				getWindow().setAttributes(lp);
				// A null background falls back to a transparent drawable.
				getWindow().setBackgroundDrawable(mParams.background == null ? new ColorDrawable(Color.TRANSPARENT) : mParams.background);
			}
		}
	}

	@Override
	public void dismiss() {
		// Exceptions from super.dismiss are printed and swallowed, so the static dismiss helpers
		// never see them.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mParams != null && mParams.mOnKeyUpListener != null) {
			// A listener returning true consumes the key-up and skips the default Dialog handling.
			if (mParams.mOnKeyUpListener.onKey(this, keyCode, event)) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called by the content view's listener; recomputing the width lets the 0.9 screen cap
		// follow the new screen size.
		setWindowParams();
	}

	/**
	 * 创建内容视图
	 */
	protected abstract View onCreateView(Context context, CommenBaseParams params);

	public static class CommenBaseParams {
		protected String tag;
		public int width;
		public int height;
		public float dimAmount;
		public boolean cancelable;
		public boolean canceledOnTouchOutside;
		public Drawable background;
		public OnKeyListener mOnKeyUpListener;
		public OnDismissListener mOnDismissListener;
		public int paddingLeft;
		public int paddingTop;
		public int paddingRight;
		public int paddingBottom;
		public boolean buttonAllCap;
		public boolean titleBold;

		/**
		 * Computed once and kept on the params, so reusing the same params instance yields the
		 * same tag and so the same map entry.
		 */
		public String getTag(Context context) {
			if (tag == null) {
				tag = context.toString() + toString();
			}
			return tag;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		L.i("CommenBaseDialog", "onDismiss:" + tag);
		DIALOG_CACHE.remove(tag);
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	/**
	 * 关闭对话框
	 */
	public static void dismissDialogWithParams(Activity activity, CommenBaseParams params) {
		L.i("CommenBaseDialog", "dismissDialogWithParams:" + params.getTag(activity));
		dismissDialogWithTag(params.getTag(activity));
	}

	/**
	 * 关闭对话框
	 */
	public static void dismissDialogWithTag(String tag) {
		if (!DIALOG_CACHE.isEmpty()) {
			CommenBaseDialog dialog = DIALOG_CACHE.get(tag);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 关闭activity内的对话框
	 */
	public static void dismissDialogInActivity(Activity activity) {
		if (!DIALOG_CACHE.isEmpty()) {
			// Tags built by getTag from this Activity start with its toString.
			String prefix = activity.toString();
			Iterator<String> iterator = DIALOG_CACHE.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (key.startsWith(prefix)) {
					CommenBaseDialog dialog = DIALOG_CACHE.get(key);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		}
	}

	/**
	 * 关闭所有对话框显示
	 */
	public static void dismissAll() {
		// Dismisses every cached dialog, whatever Activity owns it.
		if (!DIALOG_CACHE.isEmpty()) {
			Iterator<String> iterator = DIALOG_CACHE.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				CommenBaseDialog dialog = DIALOG_CACHE.get(key);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}

}
