/*
 * Rotates the source by the info's rotation and scales it so the rotated image covers the
 * requested size while keeping its own aspect ratio, so the output is not cropped to the target. A
 * null source, a non-positive target or no rotation returns the source unchanged; otherwise the
 * source is drawn into a new bitmap and recycled.
 */
package com.lb.library.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lb.library.image.ImageInfo;

public class AdjustSourceTransformation extends BitmapTransformation {

	@Override
	public Bitmap transform(Bitmap source, ImageInfo imageInfo) {
		int width = imageInfo.width;
		int height = imageInfo.height;
		float degrees = imageInfo.getRotateDegrees()%360;
		if (source == null || width <= 0 || height <= 0 || degrees == 0) {
			return source;
		} else {
			Bitmap result = null;
			float biWidth, biHeight;
			if (degrees % 180 == 0) {
				biWidth = source.getWidth();
				biHeight = source.getHeight();
			} else {
				biWidth = source.getHeight();
				biHeight = source.getWidth();
			}
			float scale = Math.max(width / biWidth, height / biHeight);
			width = (int) (biWidth * scale);
			height = (int) (biHeight * scale);
			// Upscaling is halved while a side exceeds twice its target: a 10x100 source at 180
			// degrees with a 100x100 target starts at scale 10 and 100x1000, then steps through 5
			// and 2.5 to stop at 1.25 with 12x125.
			while (scale > 1 && (width > 1 && width > 2 * imageInfo.width
					|| height > 1 && height > 2 * imageInfo.height)) {
				scale = scale / 2;
				width /= 2;
				height /= 2;
			}
			int x = (width - source.getWidth()) / 2;
			int y = (height - source.getHeight()) / 2;

			Matrix matrix = new Matrix();
			matrix.setTranslate(x, y);
			matrix.postRotate(degrees, width / 2, height / 2);
			matrix.postScale(scale, scale, width / 2, height / 2);
			result = Bitmap.createBitmap(width, height, imageInfo.config);
			if (result != null) {
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(source, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));
				if (source != result) {
					source.recycle();
				}
				return result;
			}
			return source;
		}
	}

	@Override
	public String key() {
		return AdjustSourceTransformation.class.getSimpleName();
	}

}
