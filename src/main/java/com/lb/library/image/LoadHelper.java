/*
 * Loads a bitmap for an ImageInfo request through a memory cache, then a disk cache, and on a miss
 * through a displayer chosen by the request's type and scheme. Two static tables are filled once
 * when the class loads: one maps "type-scheme" keys to displayers, the other maps the TRANSFORM_
 * constants to shared transformation objects. Each instance builds one ImageCache from the
 * configure object and fills in any memory size, disk size or disk folder the config leaves unset.
 * A freshly decoded bitmap is written to disk and then to memory, unless its load was cancelled.
 */
package com.lb.library.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.SparseArray;

import com.lb.library.AppUtil;
import com.lb.library.CancelController;
import com.lb.library.FileUtil;
import com.lb.library.image.cache.ImageCache;
import com.lb.library.image.displayer.AssetsImageBitmapDisplayer;
import com.lb.library.image.displayer.BitmapDisplayer;
import com.lb.library.image.displayer.ContentBitmapDisplayer;
import com.lb.library.image.displayer.DrawableBitmapDisplayer;
import com.lb.library.image.displayer.FileAppBitmapDisplayer;
import com.lb.library.image.displayer.FileImageBitmapDisplayer;
import com.lb.library.image.displayer.FileMusicBitmapDisplayer;
import com.lb.library.image.displayer.FileVideoBitmapDisplayer;
import com.lb.library.image.displayer.NetImageBitmapDisplayer;
import com.lb.library.image.transform.AdjustSourceTransformation;
import com.lb.library.image.transform.BitmapTransformation;
import com.lb.library.image.transform.CenterCropTransformation;
import com.lb.library.image.transform.FitCenterTransformation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoadHelper {
	
    /**整体缩放，使最大边完全包含整个图片*/
    public static final int TRANSFORM_ADJUSTSOURCE = 1;
    public static final int TRANSFORM_FIT_CENTER = 2;    
    /**从中间进行裁剪*/
    public static final int TRANSFORM_CENTER_CROP = 3;

	/**
	 * Keys come from getKey, so a request whose type and scheme pair is not registered here finds
	 * no displayer, and displayImageAuto returns null for it.
	 */
	private static final Map<String, BitmapDisplayer> DISPLAYER_MAP = new HashMap<String, BitmapDisplayer>();
	/**
	 * Holds one instance per constant, and every caller shares that instance.
	 */
	private static final SparseArray<BitmapTransformation> TRANSFORMATION_POOL = new SparseArray<BitmapTransformation>();

	static
	{
		DISPLAYER_MAP.put(getKey(ImageInfo.TYPE_IMAGE, ImageInfo.SCHEME_FILE), new FileImageBitmapDisplayer());
		DISPLAYER_MAP.put(getKey(ImageInfo.TYPE_IMAGE, ImageInfo.SCHEME_ASSETS), new AssetsImageBitmapDisplayer());

		DISPLAYER_MAP.put(getKey(ImageInfo.TYPE_VIDEO, ImageInfo.SCHEME_FILE), new FileVideoBitmapDisplayer());
		DISPLAYER_MAP.put(getKey(ImageInfo.TYPE_MUSIC, ImageInfo.SCHEME_FILE), new FileMusicBitmapDisplayer());
		DISPLAYER_MAP.put(getKey(ImageInfo.TYPE_IMAGE, ImageInfo.SCHEME_NET), new NetImageBitmapDisplayer());
		DISPLAYER_MAP.put(getKey(ImageInfo.TYPE_IMAGE, ImageInfo.SCHEME_DRAWABLE), new DrawableBitmapDisplayer());

		DISPLAYER_MAP.put(getKey(ImageInfo.TYPE_APP, ImageInfo.SCHEME_FILE), new FileAppBitmapDisplayer());
		DISPLAYER_MAP.put(getKey(ImageInfo.TYPE_IMAGE, ImageInfo.SCHEME_CONTENT), new ContentBitmapDisplayer());

		TRANSFORMATION_POOL.put(TRANSFORM_ADJUSTSOURCE, new AdjustSourceTransformation());
		TRANSFORMATION_POOL.put(TRANSFORM_FIT_CENTER, new FitCenterTransformation());
		TRANSFORMATION_POOL.put(TRANSFORM_CENTER_CROP, new CenterCropTransformation());
	}

	private Context mContext;
	private ImageCache mImageCache;

	public LoadHelper(Context context, ImageConfigure config)
	{
		mContext = context;
		int memoryCacheSize = config.getMemoryCacheSize();
		// A zero or negative configured size falls back to calculateMemorySize.
		memoryCacheSize = memoryCacheSize > 0 ? memoryCacheSize : calculateMemorySize(context);

		long diskCacheSize = 0;
		String diskCacheDir = null;
		// With the disk cache off, the size stays 0 and the folder stays null, and ImageCache then
		// opens no disk cache.
		if (config.isUseDiskCacheSize())
		{
			diskCacheSize = config.getDiskCacheSize();
			diskCacheSize = diskCacheSize > 0 ? diskCacheSize : calculateDiskSize();

			diskCacheDir = config.getDiskCacheDir();
			diskCacheDir = (diskCacheDir == null ? getDefaultDiskDir(context) : diskCacheDir);
		}
		// The app version is passed to DiskLruCache, so disk entries are tied to the app version.
		mImageCache = new ImageCache(memoryCacheSize, diskCacheSize, diskCacheDir, AppUtil.loadAppVersion(context));
	}

	public ImageCache getImageCache()
	{
		return mImageCache;

	}

	public Drawable getDrawbale(int id)
	{
	    return mContext.getResources().getDrawable(id);
	    
	}
	
	/**
	 * Returns null for a type that is not one of the three constants.
	 */
	public static BitmapTransformation getBitmapTransformationFromPool(int transformationType)
	{
	    synchronized (TRANSFORMATION_POOL)
        {
            return TRANSFORMATION_POOL.get(transformationType);
        }
	}
	
	/**
	 * The key for both caches is info.toString(). With onlyFromMemory true, the result is a memory
	 * hit or null, and neither the disk nor a displayer is touched.
	 */
	public Bitmap loadBitmap(ImageInfo info, CancelController controller, boolean onlyFromMemory, boolean allowTryIfOOM)
	{
		String url = info.toString();
		Bitmap bitmap = mImageCache.getBitmapFromMemory(url);
		if (!onlyFromMemory)
		{
			if (bitmap == null)
			{
				bitmap = mImageCache.getBitmapFromDisk(url);
			}
			if (bitmap == null)
			{
				bitmap = displayImage(mContext, info, controller, allowTryIfOOM);
				// A load cancelled midway returns its bitmap without caching it, so a partly done
				// result never enters either cache.
				if (controller != null && controller.isCanceled())
				{
					return bitmap;
				}
				if (bitmap != null)
				{
					mImageCache.putBitmapToDisk(url, bitmap);
				}
			}
			// Disk hits also reach this point, so they are promoted into memory.
			if (bitmap != null)
			{
				mImageCache.putBitmapToMemory(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Makes at most three attempts and retries only after an OutOfMemoryError, and only when
	 * allowTryIfOOM is set. Any other exception propagates to the caller. A null controller is
	 * replaced so that displayers always receive one.
	 */
	public static Bitmap displayImage(Context context, ImageInfo info, CancelController controller, boolean allowTryIfOOM)
	{
		Bitmap bitmap = null;
		if (controller == null)
		{
			controller = new CancelController();
		}

		// If allowTryIfOOM is true and every attempt runs out of memory, there are three attempts,
		// each followed by a GC request and a one-second sleep. About three seconds pass before
		// null is returned.
		for(int i = 0; i < 3; i++)
		{
			try 
			{
				// A displayer set on the request bypasses the table lookup and the automatic
				// transformation.
				if (info.displayer != null)
				{
					bitmap = info.displayer.display(context, info, controller);
				}
				else
				{
					bitmap = LoadHelper.displayImageAuto(context, info, controller);
				}
				break;
			} 
			catch (OutOfMemoryError oom) 
			{
				oom.printStackTrace();
				if(!allowTryIfOOM)
				{
				    break;
				    
				}
				try 
				{
					System.gc();
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
					break;
				}
			} 
		}
		
		return bitmap;
	}

	public static Bitmap displayImageAuto(Context context, ImageInfo info, CancelController controller)
	{
		Bitmap bitmap = null;
		// controller must not be null, because it is read below. When no transformation is set on
		// the request, isAdjustSource picks between the adjust-source and center-crop objects from
		// the pool.
		BitmapDisplayer displayer = DISPLAYER_MAP.get(getKey(info.type, info.scheme));
		if (displayer != null)
		{
			bitmap = displayer.display(context, info, controller);
		}
		if (!controller.isCanceled() && bitmap != null)
		{
			BitmapTransformation transformation = info.transformation;
			if (transformation == null)
			{
				transformation = getBitmapTransformationFromPool(info.isAdjustSource ? TRANSFORM_ADJUSTSOURCE : TRANSFORM_CENTER_CROP);
			}
			return transformation.transform(bitmap, info);
		}
		return null;
	}

	private int calculateMemorySize(Context context)
	{
		// The result is the memory class in bytes divided by 16, with a 2 MiB floor applied before
		// the division. For example, a 64 MB class gives 4 MiB, and the smallest possible result
		// is 128 KiB.
		return (int) Math.max(1024 * 1024 * 2, 1024 * 1024 * (((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass())) / 16;
	}

	private long calculateDiskSize()
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The result is a 64th of the storage's total size, with a floor of 100 MiB. A total of
		// 12,800 MiB gives 200 MiB, and any total below 6,400 MiB gets the floor.
		return Math.max(1024 * 1024 * 100, FileUtil.queryStrongInfo(path).totalSize / 64);
	}

	public static String getDefaultDiskDir(Context context)
	{
		File file = context.getExternalCacheDir();
		// When the system gives no external cache folder, the same path is built by hand under
		// external storage.
		if (file == null || !file.exists())
		{
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache");
		}
		// The returned path always ends with a slash.
		return file.getAbsolutePath() + "/image_cache/";
	}

	private static String getKey(int type, String scheme)
	{
		// Joins type and scheme with a hyphen. The static table and every lookup must both build
		// keys here, or they will not match.
		return String.format("%s-%s", type, scheme);

	}
}
