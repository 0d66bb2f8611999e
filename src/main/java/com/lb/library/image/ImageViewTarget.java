/*
 * Adapts an ImageView to the loader's target interface, using the view's tag to remember which
 * request it currently shows. beginLoad stores the request key (ImageInfo.toString) as the tag and
 * shows either a ready bitmap or a placeholder. finishLoad applies a result only while the tag
 * still equals that key, so a view reused for another request ignores late results. cancelLoad
 * clears the tag, and a null ImageView makes every method do nothing.
 */
package com.lb.library.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewTarget implements ITarget {

    private ImageView mImageView;

    public ImageViewTarget(ImageView imageView) {
        this.mImageView = imageView;
    }

    @Override
    public void beginLoad(Bitmap result, ImageInfo info) {
        if (mImageView != null) {
            // The tag must be set first, because finishLoad, also called just below, compares
            // against it.
            mImageView.setTag(info.toString());
            if (result != null && !result.isRecycled()) {// 不为空时直接设置
                finishLoad(result, info);
            } else {
                if (info.isOccupyingEnabled) {// 占位图
                    // The default image serves as placeholder when no occupying image is set.
                    int occupyingImageId = info.occupyingImageId != 0 ? info.occupyingImageId
                            : info.defaultImageId;
                    if (occupyingImageId != 0) {
                        mImageView.setImageResource(occupyingImageId);
                        if (info.colorFilter != null) {
                            mImageView.getDrawable().setColorFilter(info.colorFilter);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void finishLoad(Bitmap result, ImageInfo info) {
        // Results for an older request are dropped once the tag has moved on, for example a list
        // row rebound to another item.
        if (mImageView != null && info.toString().equals(mImageView.getTag())) {
            if (result == null) {// 加载失败时显示默认图
                if (info.defaultImageId != 0) {
                    mImageView.setImageResource(info.defaultImageId);
                }
                // With no default image the view may hold no drawable to filter.
                if (info.colorFilter != null && mImageView.getDrawable() != null) {
                    mImageView.getDrawable().setColorFilter(info.colorFilter);
                }
            } else {
                mImageView.setImageBitmap(result);
            }
        }
    }

    @Override
    public void cancelLoad(ImageInfo info) {
        if (mImageView != null) {
            // Every request key includes the width and height digits, so this empty tag matches
            // none and later finishLoad calls are ignored.
            mImageView.setTag("");
        }
    }

    @Override
    public Object getTag() {
        return mImageView != null ? mImageView.getTag() : null;
    }

    public ImageView getImageView() {
        return mImageView;
    }

}
