/*
 * Turns a drawable resource into a bitmap. It first decodes the resource as a bitmap in two
 * passes. If that gives nothing, it draws the resource's Drawable instead. A cancelled load, a
 * path that is not a number, or an unknown id leaves the result null.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.CancelController;
import com.lb.library.image.ImageInfo;

/**
 * Path is a drawable resource id as text, as ImageLoader's default-image fallback writes it.
 */
public class DrawableBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        Bitmap bitmap = null;
        try {
            if (!controller.isCanceled()) {
                // A path that is not a decimal integer throws NumberFormatException here, which is
                // caught, so the result is null.
                int id = Integer.parseInt(imageInfo.path);
                Resources resources = context.getResources();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // This first pass decodes no pixels; it only fills the size fields of opt before
                // setOptions is applied to it.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, id, opt);
                setOptions(opt, imageInfo);
                // This second pass decodes with the options that setOptions set; it returns null
                // for resources that are not bitmaps.
                bitmap = BitmapFactory.decodeResource(resources, id, opt);
                // Cancellation is checked again so that no drawing is done for a load that was
                // cancelled while decoding.
                if (bitmap == null && !controller.isCanceled()) {
                    // Not a bitmap resource (a shape, a selector...): draw it.
                    bitmap = drawableToBitmap(resources.getDrawable(id), imageInfo);
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

}
