/*
 * Builds a vertical dialog body from CommenParams, adding only the sections whose fields are set,
 * always in the order title with divider, message, custom view, then a button row. Buttons pass
 * clicks to the params' listeners with BUTTON_NEGATIVE or BUTTON_POSITIVE, or dismiss the dialog
 * when no listener is set. getDefault fills sizes, paddings and colors scaled to the device.
 * showCommenDialog reuses a cached dialog with the same tag instead of creating a second one.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewState;

/**
 * 基本对话框
 * 
 * 主要包含三部分标题，内容，底部按钮。
 * 
 */
public class CommenDialog extends CommenBaseDialog {
	public CommenDialog(Context context, CommenParams params) {
		super(context, params);
	}

	@Override
	protected View onCreateView(final Context context, CommenBaseParams baseParams) {
		// Runs from the base constructor before this class's constructor body, so it relies only
		// on params; the cast holds because the constructor only accepts CommenParams.
		final CommenParams params = (CommenParams) baseParams;
		LinearLayout parent = new LinearLayout(context);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
		if (params.title != null) {
			setupTitle(context, params, parent);
		}
		if (params.msg != null) {
			setupMsg(context, params, parent);
		}
		if (params.customView != null) {
			setupCustomView(context, params, parent);
		}
		// The row appears if either label is set; each button is added only when its own label is
		// non-null.
		if (params.positiveButtonString != null || params.negativeButtonString != null) {
			setupButton(context, params, parent);
		}
		return parent;
	}

	private void setupCustomView(Context context, CommenParams params, LinearLayout parent) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The custom view gets the content paddings as margins on all four sides.
		lp.bottomMargin = params.contentVerticalPadding;
		lp.topMargin = params.contentVerticalPadding;
		lp.leftMargin = params.contentHorizontalPadding;
		lp.rightMargin = params.contentHorizontalPadding;
		parent.addView(params.customView, lp);
	}

	private void setupButton(Context context, final CommenParams params, LinearLayout parent) {
		View divider = new View(context);
		divider.setBackgroundColor(params.buttonDividerColor);
		// A 1px line separates the content from the buttons, using the same color as the line
		// between buttons.
		parent.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		LinearLayout btnParent = new LinearLayout(context);
		btnParent.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 1 splits the row equally; both buttons share this one
		// LayoutParams object.
		LayoutParams btnParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		btnParams.weight = 1;
		if (params.negativeButtonString != null) {
			TextView btnNegative = new TextView(context);
			btnNegative.setTextColor(params.negativeButtonTextColor);
			btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			btnNegative.setText(params.buttonAllCap ? params.negativeButtonString.toUpperCase() : params.negativeButtonString);
			btnNegative.setSingleLine();
			btnNegative.setBackgroundDrawable(params.negativeButtonBgDrawable);
			btnNegative.setGravity(Gravity.CENTER);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener set, the dialog stays open unless the listener dismisses it.
					if (params.mNegativeListener != null) {
						params.mNegativeListener.onClick(CommenDialog.this, DialogInterface.BUTTON_NEGATIVE);
					} else {
						CommenDialog.this.dismiss();
					}
				}
			});
			btnParent.addView(btnNegative, btnParams);
			// The vertical divider is added only when both buttons exist, so it sits between
			// negative and positive.
			if (params.positiveButtonString != null) {
				View verticalDivider = new View(context);
				verticalDivider.setBackgroundColor(params.buttonDividerColor);
				btnParent.addView(verticalDivider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
			}
		}
		if (params.positiveButtonString != null) {
			TextView btnPositive = new TextView(context);
			btnPositive.setTextColor(params.positiveButtonTextColor);
			btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			btnPositive.setText(params.buttonAllCap ? params.positiveButtonString.toUpperCase() : params.positiveButtonString);
			btnPositive.setSingleLine();
			btnPositive.setBackgroundDrawable(params.positiveButtonBgDrawable);
			btnPositive.setGravity(Gravity.CENTER);
			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (params.mPositiveListener != null) {
						params.mPositiveListener.onClick(CommenDialog.this, DialogInterface.BUTTON_POSITIVE);
					} else {
						CommenDialog.this.dismiss();
					}
				}
			});
			btnParent.addView(btnPositive, btnParams);
		}
		// Row height is fixed at 46dp converted to pixels.
		parent.addView(btnParent, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 46)));
	}

	private void setupMsg(Context context, CommenParams params, LinearLayout parent) {
		TextView msgTextView = new TextView(context);
		msgTextView.setTextColor(params.msgTextColor);
		msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.msgTextSize);
		msgTextView.setText(params.msg);
		msgTextView.setBackgroundColor(params.msgBgColor);
		msgTextView.setPadding(params.contentHorizontalPadding, params.contentVerticalPadding, params.contentHorizontalPadding, params.contentVerticalPadding);
		parent.addView(msgTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The title is single-line, vertically centered in a fixed 50dp row with no vertical padding,
	 * and followed by a 1dp divider.
	 */
	public void setupTitle(Context context, CommenParams params, LinearLayout parent) {
		TextView titleTextView = new TextView(context);
		titleTextView.setTextColor(params.titleTextColor);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
		titleTextView.setText(params.title);
		titleTextView.setSingleLine();
		titleTextView.setBackgroundColor(params.titleBgColor);
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		titleTextView.setPadding(params.contentHorizontalPadding, 0, params.contentHorizontalPadding, 0);
		parent.addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 50)));
		View divider = new View(context);
		divider.setBackgroundColor(params.titleDividerColor);
		parent.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 1)));
	}

	public static class CommenParams extends CommenBaseParams {
		public String title;
		public String msg;
		public int msgBgColor;
		public int msgTextColor;
		public String negativeButtonString;
		public String positiveButtonString;
		public DialogInterface.OnClickListener mPositiveListener;
		public DialogInterface.OnClickListener mNegativeListener;
		public Drawable negativeButtonBgDrawable;
		public Drawable positiveButtonBgDrawable;
		public int contentHorizontalPadding;
		public int contentVerticalPadding;
		public int negativeButtonTextColor;
		public int buttonDividerColor;
		public float buttonTextSize;
		public int positiveButtonTextColor;
		public float msgTextSize;
		public int titleDividerColor;
		public int titleTextColor;
		public int titleBgColor;
		public int titleTextSize;
		public View customView;

		/**
		 * Because Object.toString prints hashCode, getTag's default tag includes this value; it
		 * starts from the identity-based super hash, so two distinct params objects with equal
		 * fields normally still get different tags. Only the listed fields count; sizes, paddings,
		 * drawables and listeners do not.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + ((msg == null) ? 0 : msg.hashCode());
			result = prime * result + msgBgColor;
			result = prime * result + msgTextColor;
			result = prime * result + ((negativeButtonString == null) ? 0 : negativeButtonString.hashCode());
			result = prime * result + ((customView == null) ? 0 : customView.hashCode());
			result = prime * result + negativeButtonTextColor;
			result = prime * result + titleDividerColor;
			result = prime * result + buttonDividerColor;
			result = prime * result + ((positiveButtonString == null) ? 0 : positiveButtonString.hashCode());
			result = prime * result + positiveButtonTextColor;
			result = prime * result + ((title == null) ? 0 : title.hashCode());
			result = prime * result + titleBgColor;
			result = prime * result + titleTextColor;
			return result;
		}

		public static CommenParams getDefault(Context context) {
			CommenParams params = new CommenParams();
			// Starts at the same value setWindowParams caps the width to.
			params.width = ScreenUtils.getScaleWidthOfScreen(context, 0.9f);
			params.height = LayoutParams.WRAP_CONTENT;
			params.background = new ColorDrawable(Color.WHITE);
			params.buttonDividerColor = 0x60a3a3a3;
			params.cancelable = true;
			params.titleTextSize = DensityUtils.sp2px(context, 20);
			params.msgTextSize = DensityUtils.sp2px(context, 16);
			params.buttonTextSize = DensityUtils.sp2px(context, 18);
			params.canceledOnTouchOutside = true;
			params.contentHorizontalPadding = DensityUtils.dp2px(context, 12);
			params.dimAmount = 0.3f;
			params.msgBgColor = Color.WHITE;
			params.msgTextColor = 0xff3b3b3b;
			params.negativeButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1a000000);
			params.negativeButtonTextColor = 0xff4995f3;
			params.positiveButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1a000000);
			params.positiveButtonTextColor = 0xff4995f3;
			params.titleBgColor = Color.WHITE;
			params.titleDividerColor = 0xff4995f3;
			params.titleTextColor = 0xff4995f3;
			// Fields not set here keep Java defaults: contentVerticalPadding and the outer
			// paddings are 0, buttonAllCap is false, and title, msg, labels and listeners are
			// null, so a default dialog shows no sections until the caller fills them.
			return params;
		}
	}

	public static void showCommenDialog(Activity activity, final CommenParams params) {
		// Does nothing when the Activity is finishing.
		if (!activity.isFinishing()) {
			// Looked up by the params' tag, so calling again with the same params object re-shows
			// the existing dialog as first built, until it is dismissed; changes made to params
			// after the first call do not appear.
			CommenBaseDialog dialog = DIALOG_CACHE.get(params.getTag(activity));
			if (dialog == null) {
				dialog = new CommenDialog(activity, params);
			}
			dialog.show();
		}
	}
}
