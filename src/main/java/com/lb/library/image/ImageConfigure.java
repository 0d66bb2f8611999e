package com.lb.library.image;

/**
 * Settings of ImageLoader.init. The defaults keep the memory and disk caches on with sizes derived
 * from the device; override a getter for other values.
 */
public class ImageConfigure {

    public int getThreadCount() {
        return 3;
    }

    public ThreadPool.QueueProcessingType getQueueProcessingType() {
        return ThreadPool.QueueProcessingType.LIFO;
    }

    public boolean isLogEnabled() {
        return false;
    }

    /** A size of 0 or less is derived from the device. */
    public int getMemoryCacheSize() {
        return 0;
    }

    public boolean isUseDiskCacheSize() {
        return true;
    }

    /** A size of 0 or less is derived from the device. */
    public long getDiskCacheSize() {
        return 0;
    }

    /** Null means LoadHelper's default folder. */
    public String getDiskCacheDir() {
        return null;
    }
}
