package com.lb.library;

import android.media.ExifInterface;
import android.os.StatFs;

import java.io.File;

public class FileUtil {

	/**
	 * Makes the parent folders, then the empty file (isFile) or the folder itself; what exists is
	 * left as it is.
	 */
	public static void createFile(String path, boolean isFile) {
		File file = new File(path);
		try {
			if (isFile) {
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
			} else if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			L.e("FileUtil", "createFile error:" + path);
		}
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * The EXIF rotation in degrees: 0, 90, 180 or 270; 0 when it cannot be read.
	 */
	public static int getExifOrientation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static StorageInfo queryStrongInfo(String path) {
		StorageInfo info = new StorageInfo();
		try {
			StatFs statFs = new StatFs(path);
			info.totalSize = statFs.getTotalBytes();
		} catch (Exception e) {
			L.e("FileUtil", "queryStrongInfo error:" + path);
		}
		return info;
	}

	public static class StorageInfo {
		/** Total bytes of the storage holding the path. */
		public long totalSize;
	}
}
