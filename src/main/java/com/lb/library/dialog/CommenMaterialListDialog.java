/*
 * Builds the content of a Material-style dialog as one vertical LinearLayout, with up to three
 * sections: a title, a list and a right-aligned row of text buttons. Each section is added only
 * when its params fields are set. All of it is read from a single CommenMaterialListParams object,
 * which setupListView also writes its default adapter back into. The inner adapter renders the
 * strings of mData as rows and highlights the selected one. The static helper shows a dialog
 * cached under the params' tag, or builds a new one from the params.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewState;
import com.lb.library.ViewUtil;

import java.util.List;

/**
 * The constructor accepts only CommenMaterialListParams, which matches the cast done in
 * onCreateView.
 */
public class CommenMaterialListDialog extends CommenBaseDialog {

    /**
     * Adapter used when params.adapter is null; each string of mData becomes one single-line
     * TextView row, at least 48dp high, with 24dp side padding.
     */
    class CommenListAdapter extends BaseAdapter {
        /**
         * Pressed-row tint: the first nonzero of itemSelectColor, positive, negative or title text
         * color (black if all are 0), at alpha 26, about 10% opacity.
         */
        final int pressedColor;
        final int padding = DensityUtils.dp2px(getContext(), 24);
        CommenMaterialListParams params;

        public CommenListAdapter(CommenMaterialListParams params) {
            this.params = params;
            int color;
            if (params.itemSelectColor != 0) {
                color = params.itemSelectColor;
            } else if (params.positiveButtonTextColor != 0) {
                color = params.positiveButtonTextColor;
            } else if (params.negativeButtonTextColor != 0) {
                color = params.negativeButtonTextColor;
            } else if (params.titleTextColor != 0) {
                color = params.titleTextColor;
            } else {
                color = Color.BLACK;
            }
            // With the default itemSelectColor 0xff1a9ef1 this gives argb(26, 0x1a, 0x9e, 0xf1) =
            // 0x1a1a9ef1, the same tint getDefault gives the button selectors.
            pressedColor = Color
                    .argb(26, Color.red(color), Color.green(color), Color.blue(color));
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so no row and no getItem call is requested for it.
            return params.mData != null ? params.mData.size() : 0;
        }

        @Override
        public String getItem(int position) {
            // Valid only for positions below getCount; a null mData or an out-of-range position
            // throws.
            return params.mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            // Styling is applied only to a newly created row; a recycled convertView already has
            // it.
            if (view == null) {
                view = new TextView(getContext());
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);
                view.setSingleLine();
                ViewUtil.setViewBg(view, ViewState.createPressedSelector(Color.TRANSPARENT, pressedColor));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setMinHeight(DensityUtils.dp2px(getContext(), 48));
                view.setPadding(padding, 0, padding, 0);
            }
            // The color is set on every call because a recycled row may have been the selected
            // one. With itemSelectColor 0 the selected row looks like the others, and the default
            // position -1 matches no row.
            if (params.itemSelectPosition == position) {
                view.setTextColor(params.itemSelectColor != 0 ? params.itemSelectColor
                        : params.itemTextColor);
            } else {
                view.setTextColor(params.itemTextColor);
            }
            view.setText(getItem(position));
            return view;
        }

    }

    public CommenMaterialListDialog(Context context, CommenMaterialListParams params) {
        super(context, params);
    }

    @Override
    protected View onCreateView(Context context, CommenBaseParams baseParams) {
        // Any other params type fails here with ClassCastException.
        final CommenMaterialListParams params = (CommenMaterialListParams) baseParams;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight,
                params.paddingBottom);
        // Sections go top to bottom in this order; with no title, list or buttons the dialog holds
        // only the padded empty layout.
        if (params.title != null) {
            setupTitle(context, params, root);
        }
        if (params.mData != null || params.adapter != null) {
            setupListView(context, params, root);
        }
        if (params.positiveButtonString != null || params.negativeButtonString != null) {
            setupButton(context, params, root);
        }
        return root;
    }

    /**
     * 列表
     * 
     * @param context
     * @param params
     * @param root
     */
    private void setupListView(Context context, final CommenMaterialListParams params,
            LinearLayout root) {
        ListView listview = new ListView(context);
        // A divider color of 0 means no divider; Color.TRANSPARENT is also 0, so getDefault's
        // params take this branch, while any other color draws a 1px line.
        if (params.listDividerColor == 0) {
            listview.setDivider(null);
            listview.setDividerHeight(0);
        } else {
            listview.setDivider(new ColorDrawable(params.listDividerColor));
            listview.setDividerHeight(1);
        }

        // With a transparent selector and cache hint, press feedback comes from the row
        // backgrounds, such as the default adapter's pressed tint.
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listview.setCacheColorHint(Color.TRANSPARENT);
        // Item clicks never dismiss the dialog from here; the listener must do that if it is
        // wanted.
        listview.setOnItemClickListener(params.mOnItemClickListener);
        if (params.adapter == null) {
            // The built adapter is stored in params, so later dialogs built from the same params
            // use it instead of building another.
            params.adapter = new CommenListAdapter(params);
        }
        listview.setAdapter(params.adapter);
        // 用第一项的高度估算列表高度
        int height = 0;
        if (params.adapter.getCount() > 0) {
            // The row is built with a null parent, so a custom adapter must accept that;
            // measure(0, 0) asks for its unconstrained size.
            View item = params.adapter.getView(0, null, null);
            item.measure(0, 0);
            // Example: a 144px first row and 10 items give 1440px; rows of differing height make
            // this only an estimate.
            height = item.getMeasuredHeight() * Math.max(1, params.adapter.getCount());
        }

        // Cap is two thirds of the screen height in portrait and half in landscape; a 1920px
        // portrait screen gives 1280px.
        int maxHeight = ScreenUtils.getScreenHeight(getContext())
                * 2
                / (ScreenUtils.isLandscape(getContext()) ? 4 : 3);
        // Below the cap the list wraps its content (5 rows of 144px = 720px); at or above it the
        // list is fixed at the cap and scrolls.
        if (height < maxHeight) {
            height = LayoutParams.WRAP_CONTENT;
        } else {
            height = maxHeight;
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);

        // An 8dp bottom margin when no button row follows, and an 8dp top margin when no title
        // precedes, keep the list off the padded edge.
        if (params.positiveButtonString == null && params.negativeButtonString == null) {
            lp.bottomMargin = DensityUtils.dp2px(context, 8);
        }
        if (params.title == null) {
            lp.topMargin = DensityUtils.dp2px(context, 8);
        }

        root.addView(listview, lp);
    }

    /**
     * 按钮
     * 
     * @param context
     * @param params
     * @param root
     */
    private void setupButton(Context context, final CommenMaterialListParams params,
            LinearLayout root) {
        // The row spans the width, is 56dp tall and pushes its buttons to the right, 12dp from
        // each side.
        LinearLayout buttonParent = new LinearLayout(context);
        buttonParent.setOrientation(LinearLayout.HORIZONTAL);
        int paddingHorizontal = DensityUtils.dp2px(context, 12);
        buttonParent.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        buttonParent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        final int buttonHeight = DensityUtils.dp2px(getContext(), 56);
        final int buttonPadding = DensityUtils.dp2px(getContext(), 12);
        final int buttonMargin = DensityUtils.dp2px(getContext(), 14);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                buttonHeight);
        root.addView(buttonParent, p);

        // Negative is added first, so it sits left of the positive button; both get a 14dp left
        // margin.
        if (params.negativeButtonString != null) {
            TextView negativeButton = new TextView(context);
            // A color of 0 draws fully transparent text, so params not built by getDefault must
            // set this.
            negativeButton.setTextColor(params.negativeButtonTextColor);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            // buttonAllCap, on by default from the params constructor, upper-cases the label using
            // the default locale.
            negativeButton
                    .setText(params.buttonAllCap ? params.negativeButtonString.toUpperCase()
                            : params.negativeButtonString);
            negativeButton.setSingleLine();
            // Vertical padding is half the horizontal: 6dp against 12dp.
            negativeButton.setPadding(buttonPadding, buttonPadding / 2, buttonPadding,
                    buttonPadding / 2);
            ViewUtil.setViewBg(negativeButton, params.negativeButtonBgDrawable);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a listener set, the dialog is not dismissed here, so the listener must
                    // dismiss it. Each button passes its own BUTTON_ code as which.
                    if (params.mNegativeListener != null) {
                        params.mNegativeListener.onClick(CommenMaterialListDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.leftMargin = buttonMargin;
            buttonParent.addView(negativeButton, lp);
        }
        if (params.positiveButtonString != null) {
            TextView positiveButton = new TextView(context);
            positiveButton.setTextColor(params.positiveButtonTextColor);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            positiveButton
                    .setText(params.buttonAllCap ? params.positiveButtonString.toUpperCase()
                            : params.positiveButtonString);
            positiveButton.setSingleLine();
            positiveButton.setPadding(buttonPadding, buttonPadding / 2, buttonPadding,
                    buttonPadding / 2);
            ViewUtil.setViewBg(positiveButton, params.positiveButtonBgDrawable);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // As with the negative button, a set listener replaces the automatic dismiss
                    // and receives BUTTON_POSITIVE.
                    if (params.mPositiveListener != null) {
                        params.mPositiveListener.onClick(CommenMaterialListDialog.this, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.leftMargin = buttonMargin;
            buttonParent.addView(positiveButton, lp);
        }
    }

    /**
     * 标题
     * 
     * @param context
     * @param params
     * @param root
     */
    public void setupTitle(Context context, final CommenMaterialListParams params,
            LinearLayout root) {
        TextView titleText = new TextView(context);
        // A titleTextColor of 0 makes the title invisible; getDefault sets black.
        titleText.setTextColor(params.titleTextColor);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
        titleText.setText(params.title);
        titleText.setSingleLine();
        if (params.titleBold) {
            // sets the typeface to bold style
            titleText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Margins are 24dp at the top, left and right, and half that, 12dp, below, spacing the
        // title from the list.
        p.topMargin = DensityUtils.dp2px(context, 24);
        p.leftMargin = p.topMargin;
        p.rightMargin = p.topMargin;
        p.bottomMargin = p.topMargin / 2;
        root.addView(titleText, p);
    }

    /**
     * 显示对话框
     * 
     * @param activity
     * @param params
     */
    public static void showCommenListDialog(Activity activity, CommenMaterialListParams params) {
        // A finishing activity gets no dialog, since its window is going away.
        if (activity.isFinishing()) {
            return;
        }
        // A dialog cached under the params' tag is shown as it is, without being rebuilt from
        // these params; a new dialog is created only when none is found.
        CommenBaseDialog dialog = DIALOG_CACHE.get(params.getTag(activity));
        if (dialog == null) {
            dialog = new CommenMaterialListDialog(activity, params);
        }
        dialog.show();
    }

    /**
     * 列表通用参数
     * 
     */
    public static class CommenMaterialListParams extends CommenBaseParams {

        /**
         * Either mData, used through the built-in adapter, or a custom adapter must be set for a
         * list to appear; a set adapter takes precedence over mData.
         */
        public List<String> mData;
        public BaseAdapter adapter;
        public String title;
        public int titleTextColor;
        /**
         * Text sizes are pixels, because the views apply them with COMPLEX_UNIT_PX.
         */
        public int titleTextSize;
        public int itemTextSize;
        public int itemTextColor;

        /**
         * Colors the row at itemSelectPosition and, when nonzero, also sets the pressed tint; -1
         * selects no row.
         */
        public int itemSelectColor;
        public int itemSelectPosition = -1;

        public int listDividerColor;
        public String negativeButtonString;
        public int negativeButtonTextColor;

        public Drawable negativeButtonBgDrawable;
        public DialogInterface.OnClickListener mNegativeListener;
        public String positiveButtonString;
        public int positiveButtonTextColor;
        public Drawable positiveButtonBgDrawable;
        public DialogInterface.OnClickListener mPositiveListener;
        public float buttonTextSize;
        public AdapterView.OnItemClickListener mOnItemClickListener;

        public CommenMaterialListParams() {
            // Upper-case button labels and a bold title stay on unless changed after construction.
            this.buttonAllCap = true;
            this.titleBold = true;
        }

        /**
         * Light preset: white background, width scaled by 0.9 from the screen, grey 16sp items, a
         * blue selected row, blue buttons with a faint blue press tint and a black 20sp title; the
         * dialog can be cancelled, also by touching outside, with 0.35 dim.
         */
        public static CommenMaterialListParams getDefault(Context context, List<String> data) {
            CommenMaterialListParams params = new CommenMaterialListParams();
            params.width = ScreenUtils.getScaleWidthOfScreen(context, 0.9f);
            params.mData = data;
            params.height = LayoutParams.WRAP_CONTENT;
            params.titleTextSize = DensityUtils.sp2px(context, 20);
            params.itemTextSize = DensityUtils.sp2px(context, 16);
            params.buttonTextSize = DensityUtils.sp2px(context, 16);
            params.background = new ColorDrawable(Color.WHITE);
            params.listDividerColor = Color.TRANSPARENT;
            params.itemTextColor = 0xff666666;
            params.itemSelectColor = 0xff1a9ef1;
            params.cancelable = true;
            params.canceledOnTouchOutside = true;
            params.dimAmount = 0.35f;
            params.negativeButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1a1a9ef1);
            params.negativeButtonTextColor = 0xff1a9ef1;
            params.positiveButtonBgDrawable = ViewState.createPressedSelector(Color.TRANSPARENT, 0x1a1a9ef1);
            params.positiveButtonTextColor = 0xff1a9ef1;

            params.titleTextColor = Color.BLACK;
            return params;
        }

    }

}
