/*
 * Builds a vertical dialog from one CommenListParams object: an optional title bar, a list of
 * strings or a supplied adapter, and an optional bar of up to two buttons. onCreateView adds each
 * section only when its params are set, always in the order title, list, buttons. The list is
 * sized from its first row, so short lists are wrapped and long ones are capped at two thirds of
 * the screen. When no adapter is given, the built-in CommenListAdapter is stored back into the
 * params and reads mData and the selection from them on each call. showCommenListDialog is the
 * entry point and reuses a dialog cached under the params' tag.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewState;

import java.util.List;

@SuppressWarnings("deprecation")
public class CommenListDialog extends CommenBaseDialog {
	
	public CommenListDialog(Context context, CommenListParams params) {
		super(context, params);
	}

	/**
	 * The cast throws ClassCastException for params of any other type. Because sections are
	 * appended one after another, the order of these checks is also their on-screen order.
	 */
	@Override
	protected View onCreateView(Context context, final CommenBaseParams baseParams) {
		final CommenListParams params = (CommenListParams) baseParams;
		
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
		
		if (params.title != null) {
			setupTitle(context, params, root);
		}
		
		// The list appears when either a string list or a custom adapter is set. An empty,
		// non-null list still adds a list view, but its height comes out as 0.
		if (params.mData != null || params.adapter != null) {
			setupListView(context, params, root);
		}
		
		if (params.positiveButtonString != null || params.negativeButtonString != null) {
			setupButton(context, params, root);
		}
		
		return root;
	}

	private void setupListView(Context context, final CommenListParams params, LinearLayout root) {
		ListView listview = new ListView(context);
		listview.setDivider(new ColorDrawable(params.listDividerColor));
		listview.setDividerHeight(1);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setCacheColorHint(Color.TRANSPARENT);
		// The listener comes straight from params and may be null, in which case row clicks are
		// not handled.
		listview.setOnItemClickListener(params.mOnItemClickListener);
		
		// Storing the default adapter back into params means a params object reused for another
		// dialog keeps this adapter. Since the adapter reads params.mData on every call, later
		// edits to mData are still what it shows.
		if (params.adapter == null) {
			params.adapter = new CommenListAdapter(params);
		}
		
		listview.setAdapter(params.adapter);
		listview.setPadding(0, params.contentVerticalPadding, 0, params.contentVerticalPadding);
		
		// list height is the measured height of the first item times the item count
		int count = params.adapter.getCount();
		int height = 0;
		// With no rows the height stays 0. measure(0, 0) passes UNSPECIFIED specs, so the first
		// row reports its natural height, which for built-in rows is at least their 48dp minimum.
		// Every row is assumed to be as tall as the first.
		if (count > 0) {
			View item = params.adapter.getView(0, null, null);
			item.measure(0, 0);
			height = item.getMeasuredHeight() * count;
		}
		
		// The cap is two thirds of the screen, minus the 50dp title bar and a 44dp allowance for
		// the button bar when those sections exist. Example at density 2 on a 1920px-tall screen
		// with both: 1280 - 100 - 88 = 1092px. Five 96px rows then give 480px, while twenty rows
		// (1920px) are clipped to 1092px and scroll.
		int maxHeight = ScreenUtils.getScreenHeight(context) * 2 / 3;
		if (params.title != null) {
			maxHeight -= DensityUtils.dp2px(context, 50);
		}
		if (params.positiveButtonString != null || params.negativeButtonString != null) {
			maxHeight -= DensityUtils.dp2px(context, 44);
		}
		
		height = Math.min(height, maxHeight);
		
		root.addView(listview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * Draws a 1px line above a 46dp bar with the negative button on the left and the positive on
	 * the right. Both buttons share one LayoutParams with width 0 and weight 1, so two buttons
	 * split the bar equally and a single one fills it. The 1px vertical divider is added only when
	 * both buttons exist.
	 */
	private void setupButton(Context context, final CommenListParams params, LinearLayout root) {
		// horizontal divider
		View hDivider = new View(context);
		hDivider.setBackgroundColor(params.buttonDividerColor);
		root.addView(hDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// button
		LinearLayout buttonParent = new LinearLayout(context);
		buttonParent.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		if (params.negativeButtonString != null) {
			TextView negativeButton = new TextView(context);
			negativeButton.setTextColor(params.negativeButtonTextColor);
			negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			// buttonAllCap comes from the base params; String.toUpperCase() uses the default
			// locale.
			negativeButton.setText(params.buttonAllCap ? params.negativeButtonString.toUpperCase() : params.negativeButtonString);
			negativeButton.setSingleLine();
			negativeButton.setBackgroundDrawable(params.negativeButtonBgDrawable);
			negativeButton.setGravity(Gravity.CENTER);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A supplied listener receives BUTTON_NEGATIVE as the "which" argument and
					// replaces the default dismiss, so the listener must dismiss the dialog itself if
					// needed.
					if (params.mNegativeListener != null) {
						params.mNegativeListener.onClick(CommenListDialog.this, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dismiss();
					}
				}
			});
			buttonParent.addView(negativeButton, lp);
			// vertical divider
			if (params.positiveButtonString != null) {
				View vDivider = new View(context);
				vDivider.setBackgroundColor(params.buttonDividerColor);
				buttonParent.addView(vDivider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		if (params.positiveButtonString != null) {
			TextView positiveButton = new TextView(context);
			positiveButton.setTextColor(params.positiveButtonTextColor);
			positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
			positiveButton.setText(params.buttonAllCap ? params.positiveButtonString.toUpperCase() : params.positiveButtonString);
			positiveButton.setSingleLine();
			positiveButton.setBackgroundDrawable(params.positiveButtonBgDrawable);
			positiveButton.setGravity(Gravity.CENTER);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same contract as the negative button: a listener receives BUTTON_POSITIVE
					// and must dismiss the dialog itself.
					if (params.mPositiveListener != null) {
						params.mPositiveListener.onClick(CommenListDialog.this, DialogInterface.BUTTON_POSITIVE);
					} else {
						dismiss();
					}
				}
			});
			buttonParent.addView(positiveButton, lp);
		}
		root.addView(buttonParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 46)));
	}

	/**
	 * The title sits in a fixed 50dp bar, the same 50dp that setupListView subtracts from its
	 * height cap, followed by a 1dp divider. The text is single-line, vertically centred and inset
	 * by contentHorizontalPadding on both sides.
	 */
	public void setupTitle(Context context, CommenListParams params, LinearLayout root) {
		TextView titleText = new TextView(context);
		titleText.setTextColor(params.titleTextColor);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
		titleText.setText(params.title);
		titleText.setSingleLine();
		titleText.setBackgroundColor(params.titleBgColor);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setPadding(params.contentHorizontalPadding, 0, params.contentHorizontalPadding, 0);
		root.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 50)));
		View titleDivider = new View(context);
		titleDivider.setBackgroundColor(params.titleDividerColor);
		root.addView(titleDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 1)));
	}
	
	/**
	 * Does nothing while the activity is finishing. If a dialog is cached under the tag
	 * params.getTag returns for this activity, it is shown as it is and the params passed here are
	 * not applied to it; otherwise a new dialog is built from them.
	 */
	public static void showCommenListDialog(Activity activity, final CommenListParams params) {
		if (!activity.isFinishing()) {
			CommenBaseDialog dialog = DIALOG_CACHE.get(params.getTag(activity));
			if (dialog == null) {
				dialog = new CommenListDialog(activity, params);
			}
			dialog.show();
		}
	}
	
	/**
	 * Mutable settings read when the dialog builds its views. Colours are ARGB ints, and text
	 * sizes are pixels because every TextView here sets its size with COMPLEX_UNIT_PX.
	 */
	static public class CommenListParams extends CommenBaseDialog.CommenBaseParams {
		public String negativeButtonString;
		public String positiveButtonString;
		public int negativeButtonTextColor;
		public int positiveButtonTextColor;
		public String title;
		public int titleTextColor;
		public int titleTextSize;
		public int titleDividerColor;
		public int titleBgColor;
		public int listDividerColor;
		public int itemTextColor;
		public int itemSelectColor;
		public int itemTextSize;
		/**
		 * Index of the row drawn in itemSelectColor. Positions start at 0, so the default -1
		 * highlights no row.
		 */
		public int itemSelectPosition = -1;
		/**
		 * Either mData or adapter must be non-null for a list to appear. When both are set the
		 * adapter is used and mData is ignored.
		 */
		public List<String> mData;
		public Drawable negativeButtonBgDrawable;
		public Drawable positiveButtonBgDrawable;
		public int buttonDividerColor;
		public int contentHorizontalPadding;
		public int contentVerticalPadding;
		public float buttonTextSize;
		
		public DialogInterface.OnClickListener mPositiveListener;
		public DialogInterface.OnClickListener mNegativeListener;
		public AdapterView.OnItemClickListener mOnItemClickListener;
		
		public BaseAdapter adapter;
		
		/**
		 * Fills size, colour and behaviour defaults plus the list data. Title and button strings
		 * stay null, so a dialog built from these defaults shows only the list until the caller
		 * sets them. Text sizes go through DensityUtils.sp2px so they can be applied as pixels.
		 */
		public static CommenListParams getDefault(Context context, List<String> data) {
			CommenListParams params = new CommenListParams();
			params.width = ScreenUtils.getScaleWidthOfScreen(context, 0.8f);
			params.mData = data;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.titleTextSize = DensityUtils.sp2px(context, 20);
			params.itemTextSize = DensityUtils.sp2px(context, 18);
			params.buttonTextSize = DensityUtils.sp2px(context, 18);
			params.background = new ColorDrawable(Color.WHITE);
			params.buttonDividerColor = 0x60A3A3A3;
			params.listDividerColor = 0x60A3A3A3;
			params.itemTextColor = 0xFF3B3B3B;
			params.contentHorizontalPadding = DensityUtils.dp2px(context, 12);
			params.cancelable = true;
			params.canceledOnTouchOutside = true;
			params.dimAmount = 0.3f;
			params.negativeButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1A000000);
			params.negativeButtonTextColor = 0xFF4995F3;
			params.positiveButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1A000000);
			params.positiveButtonTextColor = 0xFF4995F3;
			params.titleBgColor = Color.WHITE;
			params.titleDividerColor = 0xFF4995F3;
			params.titleTextColor = 0xFF4995F3;
			return params;
		}
	}
	
	/**
	 * A non-static inner class, so getView can call the dialog's getContext(). It keeps the params
	 * reference rather than a copy of the data, so getCount and getItem follow the current
	 * params.mData.
	 */
	class CommenListAdapter extends BaseAdapter {
		
		CommenListParams params;
		
		public CommenListAdapter(CommenListParams params) {
			this.params = params;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list never asks this adapter for a row.
			return params.mData != null ? params.mData.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return params.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps the styling set when it was created. Colour and text are set on
			// every call because a reused view may have shown a different, possibly selected, row.
			TextView view = (TextView) convertView;
			if (view == null) {
				view = new TextView(getContext());
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);
				view.setSingleLine();
				view.setBackgroundDrawable(ViewState.createPressedSelector(Color.TRANSPARENT, 0x1A000000));
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setMinHeight(DensityUtils.dp2px(getContext(), 48));
				view.setPadding(params.contentHorizontalPadding, 0, params.contentHorizontalPadding, 0);
			}
			
			if (params.itemSelectPosition == position) {
				// An itemSelectColor of 0 falls back to the normal text colour, so the selected
				// row then looks like the others.
				view.setTextColor(params.itemSelectColor != 0 ? params.itemSelectColor : params.itemTextColor);
			} else {
				view.setTextColor(params.itemTextColor);
			}
			
			view.setText(getItem(position));
			
			return view;
		}
		
	}

}
