/*
 * Draws a stroked circle whose colour sweeps from transparent to white around its centre, at the
 * size fixed in the constructor rather than at getBounds(). isSizeChanged tells the owning view
 * when that size no longer matches.
 */
package com.lb.library.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

public class CommenProgressDrawable extends Drawable {
	private int width;
	private int height;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CommenProgressDrawable(int w, int h, int borderWidth) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(borderWidth);
		width = w;
		height = h;
		// The sweep runs from fully transparent to opaque white around the center.
		mPaint.setShader(new SweepGradient(w / 2, h / 2, Color.TRANSPARENT, Color.WHITE));
	}

	@Override
	public void draw(Canvas canvas) {
		// Example: 100x80 with an 8 pixel stroke gives radius (80 - 8) / 2 = 36, so the stroke's
		// outer edge just meets the shorter side.
		canvas.drawCircle(width / 2, height / 2, (Math.min(width, height) - mPaint.getStrokeWidth()) / 2, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	public boolean isSizeChanged(int w,int h) {
		return w!=width || h!=height;
	}

}
