/*
 * An ImageView that spins its drawable with an endlessly repeating rotation about its centre. When
 * it has no drawable, or holds a CommenProgressDrawable whose size differs from the view's new
 * size, onSizeChanged puts in a fresh CommenProgressDrawable matching the view. Every size change
 * then restarts the animation.
 */
package com.lb.library.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lb.library.DensityUtils;

public class CommenProgressView extends ImageView {

	private int mAnimationRepeatMode;
	private int mAnimationDuration;
	private Interpolator mAnimationInterpolator;
	private RotateAnimation mRotateAnimation;
	private Drawable mProgressDrawable;

	public CommenProgressView(Context context) {
		this(context, null);
	}

	public CommenProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommenProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// CENTER_INSIDE scales a larger drawable down to fit and never scales a smaller one up.
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	public void setProgressDrawable(Drawable drawable) {
		mProgressDrawable = drawable;
		// A drawable of another type set here is kept through size changes and never replaced.
		setImageDrawable(drawable);
	}

	public void setRotateAnimation(RotateAnimation animation) {
		mRotateAnimation = animation;
		// Each setter restarts the animation. Before layout the size is 0x0 and setupAnimation
		// does nothing, so these values take effect in onSizeChanged. A supplied animation runs as
		// it is given; the other setters shape the one built when none is supplied.
		setupAnimation(getWidth(), getHeight());
	}

	public void setAnimationDuration(int duration) {
		mAnimationDuration = duration;
		setupAnimation(getWidth(), getHeight());
	}

	public void setAnimationInterpolator(Interpolator interpolator) {
		mAnimationInterpolator = interpolator;
		setupAnimation(getWidth(), getHeight());
	}

	public void setAnimationRepeatMode(int animationRepeatMode) {
		mAnimationRepeatMode = animationRepeatMode;
		setupAnimation(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mProgressDrawable == null || mProgressDrawable instanceof CommenProgressDrawable
				&& ((CommenProgressDrawable) mProgressDrawable).isSizeChanged(w, h)) {
			mProgressDrawable = new CommenProgressDrawable(w, h, DensityUtils.dp2px(getContext(), 4));
			setImageDrawable(mProgressDrawable);
		}
		setupAnimation(w, h);
	}

	private void setupAnimation(int w, int h) {
		if (w != 0 && h != 0) {
			RotateAnimation animation = mRotateAnimation;
			if (animation == null) {
				// The pivot is the view's centre in pixels; ending at 359 keeps the last frame
				// from being the same angle as the first.
				animation = new RotateAnimation(0, 359, w / 2, h / 2);
				animation.setDuration(mAnimationDuration);
				animation.setInterpolator(mAnimationInterpolator);
				animation.setFillAfter(false);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(mAnimationRepeatMode);
			}
			// Clearing first stops the running animation, so repeated setup never stacks two; a
			// supplied animation object is restarted from its beginning.
			clearAnimation();
			startAnimation(animation);
		}
	}
}
