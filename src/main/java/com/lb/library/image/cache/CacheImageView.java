/*
 * An ImageView that skips drawing while its BitmapDrawable holds a recycled bitmap, because
 * Android throws when a recycled bitmap is drawn. ImageCache.removeBitmapFromCache can recycle
 * bitmaps that views are still showing.
 */
package com.lb.library.image.cache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CacheImageView extends ImageView
{

    public CacheImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    public CacheImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public CacheImageView(Context context)
    {
        super(context);

    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        if(getDrawable() instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            // The view stays blank until a new drawable is set.
            if(bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap().isRecycled())
            {
                return;
            }
        }
        super.onDraw(canvas);
    }

}
