/*
 * Decodes an image from the app's assets. If the load is cancelled before it starts, nothing is
 * opened. Otherwise the asset named by the path is streamed to decodeStream. Any failure, such as
 * a missing asset, returns null, and the stack trace is printed only when DEBUG is on.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.lb.library.CancelController;
import com.lb.library.image.ImageInfo;

/**
 * Path is a file inside the app's assets.
 */
public class AssetsImageBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        try {
            if (!controller.isCanceled()) {
                return decodeStream(context.getAssets().open(imageInfo.path), imageInfo, controller);
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
