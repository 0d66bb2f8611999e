package com.lb.library.image;

import android.graphics.Bitmap;

public interface OnLoadedListener {
    /**
     * Called on the main thread with the result, null when the load failed.
     */
    void onLoaded(ITarget target, Bitmap bitmap);
}
