/*
 * Shows a single gift as a dialog sized to the screen, with its icon, its title, its details text
 * and two buttons. showDialog builds and shows a new dialog and keeps it in a static field so that
 * dismissAll can close it. onDismiss clears that field only if it still points at this dialog.
 * Button2 passes the gift to AppWallManager.doClickOperation after the dialog closes; button1 only
 * closes it.
 */
package com.prisario.appwall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.adv.R;
import com.prisario.appwall.image.AppWallBitmapLoader;

/**
 * 但Appwall入口外面的时候，弹出的Dialog提示。
 */
public class GiftDisplayDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Only the most recently shown dialog is referenced here, and its onDismiss clears it.
     */
    private static GiftDisplayDialog sGiftDisplayDialog;

    private GiftEntity mGiftEntity;

    public GiftDisplayDialog(Context context, GiftEntity entity) {
        // The Holo dialog theme without an action bar supplies the frame; the width and background
        // are replaced once the dialog is shown.
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);

        this.mGiftEntity = entity;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_appwall_display, null);


        ImageView imageView = (ImageView) view.findViewById(R.id.appwall_image);
        AppWallBitmapLoader.loadBitmap(imageView, entity.getIconPath());

        ((TextView) view.findViewById(R.id.appwall_name)).setText(entity.getTitle());
        ((TextView) view.findViewById(R.id.appwall_details)).setText(context.getString(R.string.gift_dialog_display_message, entity.getDetails()));

        view.findViewById(R.id.appwall_dialog_button1).setOnClickListener(this);
        view.findViewById(R.id.appwall_dialog_button2).setOnClickListener(this);

        setContentView(view);
        setOnDismissListener(this);
    }


    @Override
    public void show() {
        super.show();

        // Window attributes are applied after super.show(), and only when a window exists.
        if (getWindow() != null) {
            setupWindow(getWindow());
        }
    }

    private void setupWindow(Window window) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getDialogWidth();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.horizontalMargin = 0.f;
        // Dims the content behind the dialog to half strength.
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.drawable.appwall_dialog_bg);
    }

    private int getDialogWidth() {
        float widthRatio;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Screen width in inches picks a ratio band, with a smaller ratio in landscape. Example:
        // 1080 px at 480 dpi is 2.25 inches, which falls in the second band, so portrait gives
        // 1080 × 0.88 = 950 px after truncation.
        float widthInches = (float) dm.widthPixels / dm.densityDpi;
        int screenWidth = dm.widthPixels;
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (widthInches <= 2.0f) {
            widthRatio = isLandscape ? 0.7f : 0.9f;
        } else if (widthInches <= 2.25f) {
            widthRatio = isLandscape ? 0.68f : 0.88f;
        } else if (widthInches <= 3.75f) {
            widthRatio = isLandscape ? 0.62f : 0.8f;
        } else if (widthInches <= 4.8f) {
            widthRatio = isLandscape ? 0.6f : 0.7f;
        } else {
            widthRatio = isLandscape ? 0.5f : 0.6f;
        }
        return (int) (screenWidth * widthRatio);
    }

    public static void showDialog(Context context, GiftEntity entity) {
        if (context != null) {
            try {
                sGiftDisplayDialog = new GiftDisplayDialog(context, entity);
                sGiftDisplayDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void dismissAll() {
        if (sGiftDisplayDialog != null) {
            try {
                sGiftDisplayDialog.dismiss();
                // The reference is cleared here too; onDismiss also clears it when it runs for
                // this dialog.
                sGiftDisplayDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // An older dialog dismissed after a newer one was shown leaves the reference to the newer
        // one in place.
        if (sGiftDisplayDialog == this) {
            sGiftDisplayDialog = null;
        }

    }

    @Override
    public void onClick(View v) {
        // Either button closes this dialog; only button2 goes on to the click operation.
        dismiss();
        if (v.getId() == R.id.appwall_dialog_button2) {
            AppWallManager.getInstance().doClickOperation(mGiftEntity);
        }
    }

}
