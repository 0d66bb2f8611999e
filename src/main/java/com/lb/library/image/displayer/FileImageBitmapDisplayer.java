/*
 * Decodes the local file at imageInfo.path into a Bitmap downsampled toward the requested size. It
 * reads the bounds first and the pixels second, with a cancel check before each read; a cancel or
 * any exception gives null.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.CancelController;
import com.lb.library.FileUtil;
import com.lb.library.image.ImageInfo;

public class FileImageBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        Bitmap bitmap = null;
        if (!controller.isCanceled()) {
            // 如果exif开启，先读取旋转度数
            if (imageInfo.isExifEnabled) {
                // Stored on the caller's info before setOptions runs, and left there after this
                // returns.
                imageInfo.exifDegrees = FileUtil.getExifOrientation(imageInfo.path);
            }
            try {
                // 先调整宽高
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this fills only outWidth and outHeight, which the
                // sample size computation needs.
                BitmapFactory.decodeFile(imageInfo.path, opt);
                setOptions(opt, imageInfo);
                opt.inJustDecodeBounds = false;
                if (!controller.isCanceled()) {
                    bitmap = BitmapFactory.decodeFile(imageInfo.path, opt);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

}
