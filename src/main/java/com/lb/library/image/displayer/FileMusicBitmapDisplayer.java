/*
 * Decodes the picture embedded in an audio file. A MediaMetadataRetriever reads the file, and its
 * picture bytes go to decodeBytes. Cancellation is checked both before opening the file and after
 * reading it. The retriever is released on every path.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lb.library.CancelController;
import com.lb.library.image.ImageInfo;

/**
 * The picture embedded in the music file at path; null when it has none.
 */
public class FileMusicBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        Bitmap bitmap = null;
        if (!controller.isCanceled()) {
            // The retriever is created only for a load that is not cancelled, so a cancelled load
            // holds no native resources.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(imageInfo.path);
                byte[] picture = retriever.getEmbeddedPicture();
                // Opening the file can be slow, so a load cancelled in the meantime skips the
                // decode.
                if (!controller.isCanceled()) {
                    bitmap = decodeBytes(picture, imageInfo);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            } finally {
                // This reuses the video displayer's helper, which keeps an exception thrown by
                // release from escaping the finally block.
                FileVideoBitmapDisplayer.release(retriever);
            }
        }
        return bitmap;
    }

}
