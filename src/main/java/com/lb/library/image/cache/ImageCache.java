package com.lb.library.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lb.library.CollectionUtil;
import com.lb.library.FileUtil;
import com.lb.library.IOUtil;
import com.lb.library.MD5Util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/** 缓存一部分图片，以进行提高速度 */
public final class ImageCache
{
	/** 磁盘缓存 */
	private static final int DISK_CACHE_INDEX = 0;

	/** 内存缓存 */
	private LruCache mMemoryCache;
	/**
	 * Null when disk caching is off or opening failed. Every disk method checks for null first.
	 */
	private DiskLruCache mDiskLruCache;
	private int mAppVersion;

	/**
	 * 创建缓存
	 * 
	 * @param diskCacheDir
	 *            磁盘缓存地址
	 * @param appVersion
	 *            APP版本号(磁盘缓存文件)
	 * @param memoryCacheSize
	 *            设置内存缓存大小
	 * @param diskCacheSize
	 *            磁盘缓存最多缓存大小
	 */
	public ImageCache(int memoryCacheSize, long diskCacheSize, String diskCacheDir, int appVersion)
	{
		mAppVersion = appVersion;
		// A size of zero or less leaves the memory cache off, so memory lookups return null and
		// puts do nothing.
		if (memoryCacheSize > 0)
		{
			mMemoryCache = new LruCache(memoryCacheSize);
		}
		if (diskCacheSize > 0 && diskCacheDir != null)
		{
			// A trailing slash is ensured before the directory is created.
			if (!diskCacheDir.endsWith("/"))
			{
				diskCacheDir += "/";
			}
			FileUtil.createFile(diskCacheDir, false);
			try
			{
				// Each entry stores one value, at DISK_CACHE_INDEX. If opening fails, the error is
				// only logged and the disk cache stays off.
				mDiskLruCache = DiskLruCache.open(new File(diskCacheDir), appVersion, 1, diskCacheSize);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			} 

		}
	}

	/**************************** 内存缓存 *******************************/
	/** 从内存缓存中取图片 */
	public synchronized Bitmap getBitmapFromMemory(String url)
	{
		Bitmap bm = null;
		if (url != null && mMemoryCache != null)
		{
			bm = mMemoryCache.get(url);
			// A recycled bitmap is reported as a miss and leaves the cache.
			if(bm != null && bm.isRecycled())
			{
	            bm = null;
	            mMemoryCache.remove(url);
			}
		}
		return bm;

	}

	/** 添加到内存缓存 */
	public synchronized void putBitmapToMemory(String url, Bitmap bm)
	{
		if (url != null && mMemoryCache != null && bm != null)
		{
			mMemoryCache.put(url, bm);
		}
	}

	/**************************** 内存缓存 *******************************/
	/**************************** 磁盘缓存 *******************************/
	/** 从缓存中删除一部分 */
	public synchronized void removeBitmapFromCache(CollectionUtil.Judge<String> judge, boolean recycle, boolean removeFromDisk)
	{
		removeFromDisk = removeFromDisk && mDiskLruCache != null;
		// Only keys currently in memory are tested, so disk entries whose key is not in memory are
		// never removed here, and without a memory cache nothing is.
		if (mMemoryCache == null)
		{
			return;
		}
		Collection<String> set = mMemoryCache.keys();
		for (String key : set)
		{
			if (judge.canRemove(key))
			{
				Bitmap b = mMemoryCache.get(key);
				if (recycle && b != null)
				{
					b.recycle();
				}
				mMemoryCache.remove(key);

				if (removeFromDisk)
				{
					try
					{
						// 磁盘缓存以 MD5 后的键存储
						mDiskLruCache.remove(MD5Util.getMD5(key));
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
		}
	}

	/** 清除缓存 */
	public synchronized void clearMemoryCache()
	{
		if (mMemoryCache != null)
		{
			mMemoryCache.clear();

		}
		// A GC is requested even when there is no memory cache.
		System.gc();
	}

	/** 从磁盘缓存中取图片 */
	public synchronized Bitmap getBitmapFromDisk(String url)
	{
		Bitmap bm = null;
		try
		{
			if (mDiskLruCache != null)
			{
				// Disk entries are keyed by the MD5 of the url, the same key that putBitmapToDisk
				// and removeBitmapFromCache use.
				url = MD5Util.getMD5(url);
				DiskLruCache.Snapshot snapShot = mDiskLruCache.get(url);
				if (snapShot != null)
				{
					InputStream is = snapShot.getInputStream(DISK_CACHE_INDEX);
					if (is != null)
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Disk hits decode as RGB_565, so any alpha saved in the PNG is lost and
						// each pixel uses 2 bytes.
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						try
						{
							// An OutOfMemoryError here returns null, which loadBitmap treats as a
							// miss and then decodes from the source.
							bm = BitmapFactory.decodeStream(is, null, opts);
						} catch (OutOfMemoryError e)
						{
							e.printStackTrace();
						}
					}
					snapShot.close();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bm;

	}

	/** 添加到磁盘缓存 */
	public synchronized void putBitmapToDisk(String url, Bitmap bitmap)
	{
		try
		{
			if (mDiskLruCache != null && bitmap != null && url != null)
			{
				url = MD5Util.getMD5(url);
				DiskLruCache.Editor editor = mDiskLruCache.edit(url);
				if (editor != null)
				{
					OutputStream out = editor.newOutputStream(DISK_CACHE_INDEX);
					try
					{
						// PNG is lossless, so the quality value 90 is ignored.
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						editor.commit();
					}
					catch (Exception e)
					{
						// A failed write frees the entry, so a later write can edit it again.
						IOUtil.close(out);
						editor.abort();
						throw e;
					}
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public synchronized void clearDiskCache()
	{
		try
		{
			if (mDiskLruCache != null)
			{
				// delete() closes the cache and removes its folder's files; it is then opened again, empty.
				File dir = mDiskLruCache.getDirectory();
				long maxSize = mDiskLruCache.getMaxSize();
				mDiskLruCache.delete();
				mDiskLruCache = DiskLruCache.open(dir, mAppVersion, 1, maxSize);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**************************** 磁盘缓存 *******************************/

}
