package com.lb.library.image;

import android.graphics.Bitmap;

/**
 * Where a load shows its result. beginLoad gets a memory-cache hit or null, finishLoad the final
 * bitmap or null on failure, cancelLoad a cancelled load; getTag is the key the target shows now.
 */
public interface ITarget {

    void beginLoad(Bitmap result, ImageInfo info);

    void finishLoad(Bitmap result, ImageInfo info);

    void cancelLoad(ImageInfo info);

    Object getTag();
}
