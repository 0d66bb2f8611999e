package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lb.library.CancelController;
import com.lb.library.IOUtil;
import com.lb.library.image.ImageInfo;

import java.io.InputStream;

/**
 * Path is a content:// Uri, read through the ContentResolver.
 */
public class ContentBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            if (!controller.isCanceled()) {
                in = context.getContentResolver().openInputStream(Uri.parse(imageInfo.path));
                byte[] data = in == null ? null : IOUtil.readByteFromStream(in);
                if (!controller.isCanceled()) {
                    bitmap = decodeBytes(data, imageInfo);
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            IOUtil.close(in);
        }
        return bitmap;
    }

}
