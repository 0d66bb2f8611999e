/*
 * Decodes an image behind a content Uri. The path is parsed into a Uri and opened through the
 * ContentResolver, and the stream goes to decodeStream. A cancelled load, or any failure such as a
 * missing provider or an unreadable stream, returns null.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lb.library.CancelController;
import com.lb.library.image.ImageInfo;

/**
 * Path is a content:// Uri, read through the ContentResolver.
 */
public class ContentBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        try {
            if (!controller.isCanceled()) {
                return decodeStream(context.getContentResolver().openInputStream(Uri.parse(imageInfo.path)),
                        imageInfo, controller);
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
