package com.prisario.appwall.image;

import android.widget.ImageView;

import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

/**
 * Loads gift icons from the net through the library's image loader, which keeps each icon where
 * GiftUtils.getImagePath says.
 */
public class AppWallBitmapLoader {

    public static void loadBitmap(ImageView imageView, String url) {
        ImageLoader.getInstance().loadImage(imageView, createInfo(url));
    }

    public static void preLoadBitmap(String url) {
        ImageLoader.getInstance().preloadImage(createInfo(url));
    }

    private static ImageInfo createInfo(String url) {
        ImageInfo info = new ImageInfo();
        info.scheme = ImageInfo.SCHEME_NET;
        info.path = url;
        return info;
    }
}
