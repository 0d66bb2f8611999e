package com.lb.library.image.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Memory cache of bitmaps, sized by their bytes.
 */
public class LruCache extends android.util.LruCache<String, Bitmap> {

    public LruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    public void clear() {
        evictAll();
    }

    /**
     * A copy of the keys, so the caller may remove entries while it walks them.
     */
    public Collection<String> keys() {
        return new ArrayList<>(snapshot().keySet());
    }
}
