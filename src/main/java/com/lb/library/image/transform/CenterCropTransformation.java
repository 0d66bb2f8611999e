/*
 * Rotates the source by the info's rotation and scales it uniformly until it covers the requested
 * width and height. It is drawn centred into a new bitmap of exactly that size, so the overflow is
 * cut off, and the source is recycled. A null source or a non-positive target returns the source
 * as is.
 */
package com.lb.library.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lb.library.image.ImageInfo;

public class CenterCropTransformation extends BitmapTransformation {

	@Override
	public Bitmap transform(Bitmap source, ImageInfo imageInfo) {
		int width = imageInfo.width;
		int height = imageInfo.height;
		float degrees = imageInfo.getRotateDegrees()%360;
		if (source == null || width <= 0 || height <= 0) {
			return source;
		} else {
			float biWidth, biHeight;
			if (degrees % 180 == 0) {
				biWidth = source.getWidth();
				biHeight = source.getHeight();
			} else {
				biWidth = source.getHeight();
				biHeight = source.getWidth();
			}
			// Example: a 200x100 source with no rotation and a 100x100 target gives scale max(0.5,
			// 1) = 1, and x = -50 cuts 50 pixels from each side.
			float scale = Math.max(width / biWidth, height / biHeight);
			int x = (width - source.getWidth()) / 2;
			int y = (height - source.getHeight()) / 2;

			Matrix matrix = new Matrix();
			matrix.setTranslate(x, y);
			matrix.postRotate(degrees, width / 2, height / 2);
			matrix.postScale(scale, scale, width / 2, height / 2);
			Bitmap result = Bitmap.createBitmap(width, height, imageInfo.config);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(source, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));
			if (source != result) {
				source.recycle();
			}
			return result;
		}
	}

	@Override
	public String key() {
		return CenterCropTransformation.class.getSimpleName();
	}

}
