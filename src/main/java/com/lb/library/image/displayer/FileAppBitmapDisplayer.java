/*
 * Gets the launcher icon of an .apk file that is not installed. The package manager parses the
 * archive. Its source paths are pointed at the file so the icon can be loaded, and the icon is
 * then drawn into a bitmap. A cancelled load, an unparseable archive or any exception returns
 * null.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.lb.library.CancelController;
import com.lb.library.image.ImageInfo;

/**
 * The icon of the .apk file at path.
 */
public class FileAppBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        Bitmap bitmap = null;
        try {
            if (!controller.isCanceled()) {
                PackageManager pm = context.getPackageManager();
                // This returns null when the file cannot be parsed as a package, which the next
                // check turns into a null result.
                PackageInfo info = pm.getPackageArchiveInfo(imageInfo.path, 0);
                if (info != null && info.applicationInfo != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // The archive's resources are found through its source paths.
                    appInfo.sourceDir = imageInfo.path;
                    appInfo.publicSourceDir = imageInfo.path;
                    // The icon comes as a Drawable of any kind, so it is drawn through
                    // drawableToBitmap rather than decoded.
                    bitmap = drawableToBitmap(appInfo.loadIcon(pm), imageInfo);
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

}
