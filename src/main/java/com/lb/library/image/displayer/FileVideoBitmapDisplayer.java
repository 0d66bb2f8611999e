/*
 * Takes a frame from a video file using MediaMetadataRetriever. A cancelled load returns null
 * without opening the file. Any failure to read the file or get a frame is caught and returns
 * null. The retriever is released in a finally block.
 */
package com.lb.library.image.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lb.library.CancelController;
import com.lb.library.image.ImageInfo;

/**
 * A frame of the video file at path.
 */
public class FileVideoBitmapDisplayer extends BitmapDisplayer {

    @Override
    public Bitmap display(Context context, ImageInfo imageInfo, CancelController controller) {
        Bitmap bitmap = null;
        if (!controller.isCanceled()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(imageInfo.path);
                // With no time given, the retriever picks the frame itself; the bitmap is returned
                // without being scaled.
                bitmap = retriever.getFrameAtTime();
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            } finally {
                release(retriever);
            }
        }
        return bitmap;
    }

    /**
     * Shared with the music displayer. Any exception from release is caught and printed, whatever
     * the value of DEBUG, so the result already chosen is still returned.
     */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
