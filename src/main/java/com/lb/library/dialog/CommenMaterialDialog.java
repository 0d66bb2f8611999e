/*
 * Builds a material-style alert dialog from CommenMaterialParams: an optional title (bold by
 * default), an optional message, an optional caller-supplied view and a right-aligned row of up to
 * three text buttons. onCreateView appends each section only when its params field is non-null,
 * always in that top-to-bottom order. The message margins depend on whether a title comes before
 * it. Each button either calls its listener with the matching DialogInterface button constant or,
 * with no listener set, dismisses the dialog. showCommenDialog is the entry point and reuses a
 * dialog cached under the params' tag instead of building a new one.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewState;
import com.lb.library.ViewUtil;

@SuppressWarnings("deprecation")
public class CommenMaterialDialog extends CommenBaseDialog {
	
	public CommenMaterialDialog(Context context, final CommenMaterialParams params) {
		super(context, params);
	}

	/**
	 * The cast throws ClassCastException for params of any other type. If title, msg, customView
	 * and every button string are null, the returned layout is empty.
	 */
	@Override
	protected View onCreateView(Context context, final CommenBaseParams baseParams) {
		final CommenMaterialParams params = (CommenMaterialParams) baseParams;
		
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		
		if (params.title != null) {
			setupTitle(context, params, root);
		}
		
		if (params.msg != null) {
			setupMsg(context, params, root);
		}
		
		if (params.customView != null) {
			setupCustomView(context, params, root);
		}
		
		if (params.positiveButtonString != null || params.negativeButtonString != null || params.neutralButtonString != null) {
			setupButton(context, params, root);
		}
		
		return root;
	}

	/**
	 * The caller's view is added as it is, with 8dp margins above and below and 24dp at the sides.
	 * A View can have only one parent, so a customView still attached elsewhere, for example to an
	 * earlier dialog built from the same params, makes addView throw IllegalStateException.
	 */
	private void setupCustomView(Context context, CommenMaterialParams params, LinearLayout root) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = DensityUtils.dp2px(context, 8);
		p.leftMargin = DensityUtils.dp2px(context, 24);
		p.rightMargin = p.leftMargin;
		p.bottomMargin = p.topMargin;
		root.addView(params.customView, p);
	}

	/**
	 * Adds a 56dp bar with 12dp side padding whose gravity packs the buttons against the right
	 * edge, ordered negative, neutral, positive from left to right. Each button wraps its own
	 * text, so their widths differ.
	 */
	private void setupButton(Context context, final CommenMaterialParams params, LinearLayout root) {
		LinearLayout buttonParent = new LinearLayout(context);
		buttonParent.setOrientation(LinearLayout.HORIZONTAL);
		int paddingHorizontal = DensityUtils.dp2px(context, 12);
		buttonParent.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
		buttonParent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		int buttonHeight = DensityUtils.dp2px(getContext(), 56);
		int buttonPadding = DensityUtils.dp2px(getContext(), 12);
		int buttonMargin = DensityUtils.dp2px(getContext(), 14);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
		
		root.addView(buttonParent, p);
		
		// With a neutral button present, the horizontal padding is halved to fit three buttons.
		// Example at density 2: buttonPadding is 24px, so hPadding is 12px with a neutral button
		// and 24px without, and vPadding is 12px either way.
		final int hPadding = params.neutralButtonString != null ? (buttonPadding / 2) : buttonPadding, vPadding = buttonPadding / 2;
		
		if (params.negativeButtonString != null) {
			TextView negativeButton = new TextView(context);
			negativeButton.setTextColor(params.negativeButtonTextColor);
			negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			negativeButton.setText(params.buttonAllCap ? params.negativeButtonString.toUpperCase() : params.negativeButtonString);
			negativeButton.setSingleLine();
			negativeButton.setPadding(hPadding, vPadding, hPadding, vPadding);
			ViewUtil.setViewBg(negativeButton, params.negativeButtonBgDrawable);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A supplied listener receives BUTTON_NEGATIVE and replaces the default dismiss,
					// so it must close the dialog itself.
					if (params.mNegativeListener != null) {
						params.mNegativeListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dismiss();
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Without a neutral button, the negative and positive buttons each get a 14dp left
			// margin. With one, they get none, and only the neutral button gets half of it, 7dp,
			// on its left.
			lp.leftMargin = params.neutralButtonString != null ? 0 : buttonMargin;
			buttonParent.addView(negativeButton, lp);
		}
		if (params.neutralButtonString != null) {
			TextView neutralButton = new TextView(context);
			neutralButton.setTextColor(params.neutralButtonTextColor);
			neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			neutralButton.setText(params.buttonAllCap ? params.neutralButtonString.toUpperCase() : params.neutralButtonString);
			neutralButton.setSingleLine();
			neutralButton.setPadding(hPadding, vPadding, hPadding, vPadding);
			ViewUtil.setViewBg(neutralButton, params.neutralButtonBgDrawable);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Neutral clicks pass BUTTON_NEUTRAL; as with the other buttons, a set
					// listener replaces the default dismiss.
					if (params.mNeutralListener != null) {
						params.mNeutralListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_NEUTRAL);
					} else {
						dismiss();
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = buttonMargin / 2;
			buttonParent.addView(neutralButton, lp);
		}
		if (params.positiveButtonString != null) {
			TextView positiveButton = new TextView(context);
			positiveButton.setTextColor(params.positiveButtonTextColor);
			positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			positiveButton.setSingleLine();
			positiveButton.setText(params.buttonAllCap ? params.positiveButtonString.toUpperCase() : params.positiveButtonString);
			positiveButton.setPadding(hPadding, vPadding, hPadding, vPadding);
			ViewUtil.setViewBg(positiveButton, params.positiveButtonBgDrawable);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (params.mPositiveListener != null) {
						params.mPositiveListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_POSITIVE);
					} else {
						dismiss();
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = params.neutralButtonString != null ? 0 : buttonMargin;
			buttonParent.addView(positiveButton, lp);
		}
	}

	/**
	 * The message wraps over several lines with 1.2x line spacing and 24dp side margins. Below a
	 * title it gets 8dp above and below. Without a title it takes the 24dp top gap the title would
	 * have used and keeps 8dp below.
	 */
	private void setupMsg(Context context, final CommenMaterialParams params, LinearLayout root) {
		TextView msgText = new TextView(context);
		msgText.setTextColor(params.msgTextColor);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.msgTextSize);
		msgText.setText(params.msg);
		msgText.setLineSpacing(0, 1.2f);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (params.title != null) {
			p.topMargin = DensityUtils.dp2px(context, 8);
			p.bottomMargin = p.topMargin;
		} else {
			p.topMargin = DensityUtils.dp2px(context, 24);
			p.bottomMargin = DensityUtils.dp2px(context, 8);
		}
		p.leftMargin = DensityUtils.dp2px(context, 24);
		p.rightMargin = p.leftMargin;
		
		root.addView(msgText, p);
	}

	/**
	 * The title is single-line, with 24dp top and side margins and 12dp below. It is bold only
	 * when the base params' titleBold is set, which the CommenMaterialParams constructor turns on.
	 */
	public void setupTitle(Context context, final CommenMaterialParams params, LinearLayout root) {
		TextView titleText = new TextView(context);
		titleText.setTextColor(params.titleTextColor);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
		titleText.setText(params.title);
		if (params.titleBold) titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setSingleLine();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = DensityUtils.dp2px(context, 24);
		p.leftMargin = p.topMargin;
		p.rightMargin = p.topMargin;
		p.bottomMargin = p.topMargin / 2;
		
		root.addView(titleText, p);
	}
	

	/**
	 * Skipped while the activity is finishing. A dialog cached under params.getTag(activity) is
	 * shown unchanged, ignoring these params; otherwise a new dialog is built from them.
	 */
	public static void showCommenDialog(Activity activity, final CommenMaterialParams params) {
		if (!activity.isFinishing()) {
			CommenBaseDialog dialog = DIALOG_CACHE.get(params.getTag(activity));
			if (dialog == null) {
				dialog = new CommenMaterialDialog(activity, params);
			}
			dialog.show();
		}
	}
	
	/**
	 * Mutable settings read when the dialog builds its views. Text sizes are pixels because the
	 * views use COMPLEX_UNIT_PX, and any of title, msg, customView or a button string left null
	 * omits that part.
	 */
	static public class CommenMaterialParams extends CommenBaseParams {
		public String msg;
		public int msgTextColor;
		public float msgTextSize;
		public String negativeButtonString;
		public String neutralButtonString;
		public int negativeButtonTextColor;
		public int neutralButtonTextColor;
		public Drawable negativeButtonBgDrawable;
		public Drawable neutralButtonBgDrawable;
		public String positiveButtonString;
		public Drawable positiveButtonBgDrawable;
		public int positiveButtonTextColor;
		public DialogInterface.OnClickListener mPositiveListener;
		public DialogInterface.OnClickListener mNegativeListener;
		public DialogInterface.OnClickListener mNeutralListener;
		public String title;
		public int titleTextColor;
		public int titleTextSize;
		public float buttonTextSize;
		
		public View customView;
		
		public CommenMaterialParams() {
			// material style: upper-case buttons and bold title by default
			buttonAllCap = true;
			titleBold = true;
		}
		
		/**
		 * Folds the text fields, text colours and customView into the base hash: each step
		 * computes result = 31 * result + fieldHash, with a null field adding 0. For example, from
		 * a base value h, a null msg gives 31*h, and msgTextColor c then gives 31*(31*h)+c. Text
		 * sizes, background drawables and listeners are left out, so params that differ only in
		 * those hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + ((msg == null) ? 0 : msg.hashCode());
			result = prime * result + msgTextColor;
			result = prime * result + ((negativeButtonString == null) ? 0 : negativeButtonString.hashCode());
			result = prime * result + ((neutralButtonString == null) ? 0 : neutralButtonString.hashCode());
			result = prime * result + ((customView == null) ? 0 : customView.hashCode());
			result = prime * result + negativeButtonTextColor;
			result = prime * result + neutralButtonTextColor;
			result = prime * result + ((positiveButtonString == null) ? 0 : positiveButtonString.hashCode());
			result = prime * result + positiveButtonTextColor;
			result = prime * result + ((title != null) ? title.hashCode() : 0);
			result = prime * result + titleTextColor;
			return result;
		}


		/**
		 * Sets the width via ScreenUtils with factor 0.9, wrap-content height, a white background
		 * and both cancel flags. Text sizes are 20sp for the title and 16sp for the message and
		 * buttons, and all three buttons get the same colours. No title, message, view or button
		 * text is set, so the caller must assign at least one of them for the dialog to show any
		 * content.
		 */
		public static CommenMaterialParams getDefault(Context context) {
			CommenMaterialParams params = new CommenMaterialParams();
			params.width = ScreenUtils.getScaleWidthOfScreen(context, 0.9f);
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.background = new ColorDrawable(Color.WHITE);
			params.cancelable = true;
			params.titleTextSize = DensityUtils.sp2px(context, 20);
			params.msgTextSize = DensityUtils.sp2px(context, 16);
			params.buttonTextSize = DensityUtils.sp2px(context, 16);
			params.canceledOnTouchOutside = true;
			params.dimAmount = 0.35f;
			params.msgTextColor = 0xFF666666;
			params.negativeButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1A1A9EF1);
			params.negativeButtonTextColor = 0xFF1A9EF1;
			params.neutralButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1A1A9EF1);
			params.neutralButtonTextColor = 0xFF1A9EF1;
			params.positiveButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1A1A9EF1);
			params.positiveButtonTextColor = 0xFF1A9EF1;
			params.titleTextColor = 0xFF000000;
			return params;
		}
	}
	
}
