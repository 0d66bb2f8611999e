package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lb.library.CancelController;
import com.lb.library.IOUtil;
import com.lb.library.image.ImageInfo;

import java.io.InputStream;

public abstract class BitmapDisplayer {

	public static boolean DEBUG = true;

	/**
	 * 调整抽样率，图与View的宽高比要小于等于当前的抽样率，如果等于-1，不做任何处理
	 * 注意：inSampleSize = 4，2的平方，占用内存减少16倍
	 */
	public int computeSampleSize(BitmapFactory.Options options,
			ImageInfo imageInfo) {
		// An undefined width or height means there is no target size, so the image is decoded at full
		// resolution.
		if (imageInfo.width == ImageInfo.UNDEFINED_SIZE || imageInfo.height == ImageInfo.UNDEFINED_SIZE) {
			return 1;
		} else {
			int biWidth, biHeight;
			// At 90 or 270 degrees the image's width and height swap, so the decoded sides are
			// compared crosswise with the target.
			if (imageInfo.getRotateDegrees() % 180 == 0) {
				biWidth = options.outWidth;
				biHeight = options.outHeight;
			} else {
				biWidth = options.outHeight;
				biHeight = options.outWidth;
			}
			// Integer division rounds each ratio down and the larger ratio is used. For example,
			// 1000x500 into 300x300 gives max(3, 1) = 3. The result is never below 1.
			int inSampleSize = Math.max(biWidth / imageInfo.width, biHeight
					/ imageInfo.height);
			return Math.max(1, inSampleSize);
		}
	}

	/**
	 * opt must already hold outWidth/outHeight from an inJustDecodeBounds pass, because
	 * computeSampleSize reads them.
	 */
	protected void setOptions(BitmapFactory.Options opt, ImageInfo imageInfo) {
		opt.inSampleSize = computeSampleSize(opt, imageInfo);
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inDither = false;
		opt.inPreferredConfig = imageInfo.config;
		opt.inMutable = false;
	}

	/**
	 * Decodes the bytes at the sample size setOptions computes; null when they hold no image.
	 */
	protected Bitmap decodeBytes(byte[] data, ImageInfo imageInfo) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		setOptions(opt, imageInfo);
		return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
	}

	/**
	 * Reads the stream whole and closes it, then decodes it as decodeBytes does; null when the
	 * load was cancelled meanwhile.
	 */
	protected Bitmap decodeStream(InputStream in, ImageInfo imageInfo, CancelController controller) {
		try {
			byte[] data = in == null ? null : IOUtil.readByteFromStream(in);
			return controller.isCanceled() ? null : decodeBytes(data, imageInfo);
		} finally {
			IOUtil.close(in);
		}
	}

	/**
	 * Draws the drawable onto a new bitmap of its own size, or of the asked size when it has none;
	 * a new one, since the transformations recycle their source and a drawable may be shared.
	 */
	protected Bitmap drawableToBitmap(Drawable drawable, ImageInfo imageInfo) {
		if (drawable == null) {
			return null;
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, imageInfo.width);
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, imageInfo.height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	public abstract Bitmap display(Context context, ImageInfo imageInfo,
			CancelController controller);

}
