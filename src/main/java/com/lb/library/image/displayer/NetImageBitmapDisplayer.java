/*
 * Loads a remote image through a disk cache: the MD5 of the URL names a file in the default disk
 * directory. A non-empty file there is decoded directly; otherwise the image is fetched with an
 * HTTP GET, streamed into that file, then decoded from it. A cancel found before the download
 * skips it, and a cancel during it or any exception deletes the file; each of these gives null.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.CancelController;
import com.lb.library.FileUtil;
import com.lb.library.IOUtil;
import com.lb.library.MD5Util;
import com.lb.library.image.ImageInfo;
import com.lb.library.image.LoadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetImageBitmapDisplayer extends BitmapDisplayer {

    private static final String REQUEST_METHOD = "GET";
    private static final int TIMEOUT = 5000;

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        Bitmap bitmap = null;
        // The same URL always maps to the same file, so a second load finds what the first one
        // stored.
        String path = LoadHelper.getDefaultDiskDir(context) + MD5Util.getMD5(imageInfo.path);
        File file = new File(path);
        if (file.exists() && file.length() > 0) {// 文件存在且大小大于0，表明该文件已经下载过
            bitmap = displayFromFile(path, imageInfo);
        } else if (controller.isCanceled()) {
            // 已取消，不再下载
        } else {
            FileUtil.createFile(path, true);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                URL url = new URL(imageInfo.path);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(REQUEST_METHOD);
                // The 5000 ms limit applies to connecting and to each read.
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.connect();

                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(file);

                // The controller is passed into the copy, and the check below decides whether what
                // it wrote is kept.
                IOUtil.writeStream(inputStream, outputStream, controller, null);

                if (controller.isCanceled()) {
                    // 下载过程中被取消，返回null
                    // The part already written is deleted, so it is not later taken as cached.
                    FileUtil.deleteFile(file);
                } else {
                    bitmap = displayFromFile(path, imageInfo);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a timeout or an error status that makes
                // getInputStream throw, also removes the file.
                e.printStackTrace();
                FileUtil.deleteFile(file);
            } finally {
                // Either stream may still be null here when the failure came before it was opened.
                IOUtil.close(inputStream);
                IOUtil.close(outputStream);
            }
        }
        return bitmap;
    }

    /**
     * Decodes the cached file using a copy of the info, so the scheme and path changes made here
     * stay out of the caller's object.
     */
    private Bitmap displayFromFile(String path, ImageInfo givenInfo) {
        if (givenInfo.isExifEnabled) {
            // The file's Exif rotation is stored on the caller's info, which the transformation gets.
            givenInfo.exifDegrees = FileUtil.getExifOrientation(path);
        }
        ImageInfo imageInfo = givenInfo.copy();
        imageInfo.scheme = ImageInfo.SCHEME_FILE;
        imageInfo.path = path;
        Bitmap result = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageInfo.path, opt);
            setOptions(opt, imageInfo);
            result = BitmapFactory.decodeFile(imageInfo.path, opt);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        // A null result leaves the cached file in place, so a file that does not decode is read
        // again on the next load.
        return result;
    }

}
