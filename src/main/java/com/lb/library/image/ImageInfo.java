/*
 * Describes one image load request: its source (path and scheme), the size to cache it at,
 * placeholder and fallback resources, rotation, transformation, display, threading and bitmap
 * config. toString builds the request key that ImageLoader and ImageViewTarget compare against a
 * view's tag to spot repeated or outdated requests. copy clones the settings a derived request
 * needs, and getRotateDegrees combines manual and EXIF rotation.
 */
package com.lb.library.image;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;

import com.lb.library.image.displayer.BitmapDisplayer;
import com.lb.library.image.transform.BitmapTransformation;

import java.util.concurrent.Executor;

public class ImageInfo {

    /**
     * Marks an unspecified size; ImageLoader sets it on both sides of its default-image fallback
     * request.
     */
    public static final int UNDEFINED_SIZE = -1;// 未指定尺寸
    public static final int DEFAUT_SIZE = 128;// ImageView默认尺寸

    public static final int TYPE_IMAGE = 0;// 图片
    public static final int TYPE_MUSIC = 1;// 音乐
    public static final int TYPE_VIDEO = 2;// 视频
    public static final int TYPE_APP = 3;// APP

    public static final String SCHEME_NET = "net";
    public static final String SCHEME_FILE = "file";
    public static final String SCHEME_DRAWABLE = "drawable";
    public static final String SCHEME_ASSETS = "assets";
    public static final String SCHEME_CONTENT = "content";

    // 地址
    public String path;
    // 格式
    public String scheme = SCHEME_FILE;
    // 唯一标识
    public String flag;
    // 期望缓存为的尺寸,实际尺寸可能大于该尺寸(从缓存中获取时)
    public int width = DEFAUT_SIZE;
    public int height = DEFAUT_SIZE;

    // 默认图片(资源id或者0)-网络图片加载过程应用或者失败时才显示
    public int defaultImageId;
    // 占位图(资源id或者0)-一直占用位置，直到图片加载完毕显示为止
    public int occupyingImageId;

    // 转换
    public BitmapTransformation transformation;
    /**
     * Manual rotation in degrees, added to exifDegrees by getRotateDegrees.
     */
    public int degrees;
    // 显示
    public BitmapDisplayer displayer;
    public OnLoadedListener onLoadedListener;

    // 类型
    public int type = TYPE_IMAGE;
    // EXIF旋转角度
    public int exifDegrees;
    // 是否启用EXIF旋转角度
    public boolean isExifEnabled = true;
    // 是否调整到指定大小，例如裁剪，调整到指定大小可能导致图片质量下降
    public boolean isAdjustSource = false;
    // 是否启用占位图
    public boolean isOccupyingEnabled = true;

    // 自定义线程池
    public Executor customExecutor;

    // 是否启用如果Tag未发生改变,就取消该加载请求
    public boolean cancelIfNotChanged = true;

    // Bitmap.Config
    public Bitmap.Config config = Bitmap.Config.RGB_565;
    /**
     * ImageViewTarget applies this to placeholder and default drawables, never to a loaded bitmap.
     */
    public ColorFilter colorFilter;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Fields are joined with no separators; no flag, 128x128, RGB_565, degrees 0,
        // isAdjustSource false and path a.jpg give "128128RGB_5651a.jpg".
        builder.append(flag != null ? flag : "");
        builder.append(width);
        builder.append(height);
        builder.append(config.name());
        // Adds 1 when the source is not adjusted: degrees 90 appends 91 with isAdjustSource false
        // and 90 with it true.
        builder.append(degrees + (isAdjustSource ? 0 : 1));
        builder.append(transformation != null ? transformation.key() : "");
        builder.append(displayer == null ? "" : displayer.getClass().getSimpleName());
        builder.append(path);
        return builder.toString();
    }

    /**
     * Fields not assigned here, such as flag, transformation, onLoadedListener and colorFilter,
     * keep the defaults of a new ImageInfo.
     */
    public ImageInfo copy() {
        ImageInfo info = new ImageInfo();
        info.path = this.path;
        info.scheme = this.scheme;
        info.width = this.width;
        info.height = this.height;
        info.defaultImageId = this.defaultImageId;
        info.degrees = this.degrees;
        info.type = this.type;
        info.config = this.config;
        info.displayer = this.displayer;
        info.exifDegrees = this.exifDegrees;
        info.isExifEnabled = this.isExifEnabled;
        info.isAdjustSource = this.isAdjustSource;
        info.occupyingImageId = this.occupyingImageId;
        info.isOccupyingEnabled = this.isOccupyingEnabled;
        info.customExecutor = this.customExecutor;
        info.cancelIfNotChanged = this.cancelIfNotChanged;
        return info;
    }

    public int getRotateDegrees() {
        // Example: degrees 90 and exifDegrees 90 give 180 with EXIF on and 90 with it off; the sum
        // is not reduced modulo 360.
        if (!isExifEnabled) {
            return this.degrees;
        }
        return this.degrees + exifDegrees;
    }

}
