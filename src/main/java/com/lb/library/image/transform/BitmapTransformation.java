package com.lb.library.image.transform;

import android.graphics.Bitmap;

import com.lb.library.image.ImageInfo;

public abstract class BitmapTransformation {

	public abstract Bitmap transform(Bitmap source, ImageInfo imageInfo);

	/**
	 * Part of the cache key, so two transformations with the same key must give the same image.
	 */
	public abstract String key();
}
