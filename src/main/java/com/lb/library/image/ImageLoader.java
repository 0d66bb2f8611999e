/*
 * Loads bitmaps for callers through a lazily created, process-wide instance. init must run before
 * any load, because every load method goes through the LoadHelper it builds, and view loads use
 * the thread pool it creates. Synchronous loads return the bitmap directly and fall back to the
 * default drawable resource. View loads first try memory only, then queue a LoadTask on the
 * request's executor or the shared pool. They use the target's tag to skip an unchanged request or
 * cancel the previous one.
 */
package com.lb.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lb.library.CancelController;
import com.lb.library.CollectionUtil;
import com.lb.library.image.displayer.BitmapDisplayer;

import java.util.concurrent.Executor;

public class ImageLoader {

    private static ImageLoader instance;
    private LoadHelper mLoadHelper;
    private Executor mThreadPool;// 线程池

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        // Double-checked locking, so only the first caller creates the instance.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     * 
     * @param context
     * @param configuration
     */
    public void init(Context context, ImageConfigure configuration) {
        if (configuration == null) {
            configuration = new ImageConfigure();
        }
        // Calling init again replaces the helper and pool used by all later loads.
        mLoadHelper = new LoadHelper(context, configuration);
        mThreadPool = new ThreadPool(configuration.getThreadCount(), configuration
                .getQueueProcessingType());
        // Log output of BitmapDisplayer is switched through a static flag, so it applies
        // everywhere.
        BitmapDisplayer.DEBUG = configuration.isLogEnabled();
    }

    /**
     * 同步获得图片
     * 
     * @param info
     * @return
     */
    public Bitmap loadImageSync(ImageInfo info) {
        return loadImageSync(info, false);
    }

    /**
     * 同步获得图片
     * 
     * @param info
     * @param onlyFromMemory 是否仅从缓存获取
     * @return
     */
    public Bitmap loadImageSync(ImageInfo info, boolean onlyFromMemory) {
        // A new controller per call, held nowhere else, so this synchronous load cannot be
        // cancelled from outside.
        CancelController cancelController = new CancelController();
        Bitmap bitmap = mLoadHelper.loadBitmap(info, cancelController, onlyFromMemory, false);
        // A recycled bitmap cannot be drawn, so it counts as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = null;
        }

        // Fallback: the default image resource is loaded through the drawable scheme, with its id
        // as the path.
        if (bitmap == null && info.defaultImageId != 0) {
            ImageInfo defaultInfo = info.copy();
            defaultInfo.scheme = ImageInfo.SCHEME_DRAWABLE;
            defaultInfo.path = String.valueOf(info.defaultImageId);
            // 不对默认图做处理
            defaultInfo.defaultImageId = 0;
            defaultInfo.degrees = 0;
            defaultInfo.exifDegrees = 0;
            defaultInfo.customExecutor = null;
            defaultInfo.type = ImageInfo.TYPE_IMAGE;
            // Undefined sizes drop the request's cache size for the fallback.
            defaultInfo.height = ImageInfo.UNDEFINED_SIZE;
            defaultInfo.width = ImageInfo.UNDEFINED_SIZE;
            // defaultImageId was cleared on the copy, so this recursion goes at most one level
            // deep.
            bitmap = loadImageSync(defaultInfo, onlyFromMemory);
        }
        return bitmap;
    }

    /**
     * 加载网络图片,或从缓存中获取
     * 
     * @param imageView
     * @param info
     */
    public void loadImage(ImageView imageView, ImageInfo info) {
        loadImage(new ImageViewTarget(imageView), info);
    }

    /**
     * 加载网络图片,或从缓存中获取
     * 
     * @param target target
     * @param info
     */
    public void loadImage(ITarget target, ImageInfo info) {
        // For an ImageViewTarget this is the key string the previous request stored in beginLoad.
        Object tag = target.getTag();
        if (tag != null) {
            if (info.cancelIfNotChanged && info.toString().equals(tag.toString())) {
                // 地址未改变
                return;
            }
            // With cancelIfNotChanged false, both the same-key shortcut and the cancelling of the
            // old task are skipped.
            if (info.cancelIfNotChanged) { // 取消原任务
                CollectionUtil.Judge<LoadTask> judge = new CollectionUtil.Judge<LoadTask>() {
                    @Override
                    public boolean canRemove(LoadTask element) {
                        // Matches pending tasks by the target's previous key.
                        return element.getTag().equals(tag.toString());
                    }
                };
                LoadHolder.cancelTask(judge);
            }
        }

        LoadHolder holder = new LoadHolder(target, info);
        // Third argument is onlyFromMemory, as in loadImageSync, so only the memory lookup runs on
        // the caller's thread.
        Bitmap bitmap = mLoadHelper.loadBitmap(info, null, true, false);
        if (bitmap != null && !bitmap.isRecycled()) {// 同步加载
            holder.handlerBegin(bitmap);
        } else {// 异步加载
            holder.handlerBegin(null);
            LoadTask task = new LoadTask(mLoadHelper, holder);
            // A request's own executor takes precedence over the shared pool.
            Executor executor = info.customExecutor != null ? info.customExecutor : mThreadPool;
            task.execute(executor);
        }
    }

    /**
     * 预加载图片
     * 
     * @param info
     */
    public void preloadImage(ImageInfo info) {
        // With a null target nothing is displayed; a task is queued only when the memory lookup
        // misses.
        LoadHolder holder = new LoadHolder(null, info);
        Bitmap bitmap = mLoadHelper.loadBitmap(info, null, true, false);
        if (bitmap == null) { // 异步加载
            LoadTask task = new LoadTask(mLoadHelper, holder);
            Executor executor = info.customExecutor != null ? info.customExecutor : mThreadPool;
            task.execute(executor);
        }
    }

    /**
     * 删除符合条件的缓存
     * 
     * @param judge 删除条件(返回true时删除)
     * @param recycle 是否回收
     * @param removeFromDisk 是否从磁盘删除
     */
    public void removeCache(CollectionUtil.Judge<String> judge, boolean recycle, boolean removeFromDisk) {
        mLoadHelper.getImageCache().removeBitmapFromCache(judge, recycle, removeFromDisk);
    }

    /**
     * 取消符合条件的加载任务
     * 
     * @param judge 取消条件(返回true时取消)
     */
    public void removeTask(CollectionUtil.Judge<LoadTask> judge) {
        LoadHolder.cancelTask(judge);
    }

    /** 获得加载辅助类 */
    public LoadHelper getLoadHelper() {
        return mLoadHelper;
    }
}
