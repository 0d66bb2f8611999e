package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.lb.library.CancelController;
import com.lb.library.IOUtil;
import com.lb.library.image.ImageInfo;

import java.io.InputStream;

/**
 * Path is a file inside the app's assets.
 */
public class AssetsImageBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            if (!controller.isCanceled()) {
                in = context.getAssets().open(imageInfo.path);
                byte[] data = IOUtil.readByteFromStream(in);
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
