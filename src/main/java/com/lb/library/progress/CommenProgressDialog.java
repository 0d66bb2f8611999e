/*
 * Builds a progress dialog from CommenProgressParams: a background frame holds a centred vertical
 * column with a spinning CommenProgressView and, when a message is set, white text beneath it. The
 * static showProgressDialog helpers fill in default params and reuse a dialog that DIALOG_CACHE
 * holds under the params' tag for the activity. They show it unless the activity is finishing.
 * getDefault supplies the sizes, colours and animation settings the view is built from.
 */
package com.lb.library.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.dialog.CommenBaseDialog;

public class CommenProgressDialog extends CommenBaseDialog {

	private CommenProgressParams mParams;

	public CommenProgressDialog(Context context, CommenProgressParams params) {
		super(context, params);
	}

	@Override
	protected View onCreateView(Context context, CommenBaseParams params) {
		// The cast holds as long as the params reaching here are the ones given to the
		// constructor, which only accepts CommenProgressParams.
		mParams = (CommenProgressParams) params;
		if (!mParams.focusEnabled) {
			// With focus disabled, FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window
			// pass to the windows behind it; getDefault turns focus on, so by default they do not
			// pass.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}

		FrameLayout view = new FrameLayout(context);
		// The background sits on the outer frame and the padding on the inner column, so the shape
		// surrounds both the spinner and the message.
		view.setBackgroundDrawable(mParams.background);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(mParams.paddingLeft, mParams.paddingTop, mParams.paddingRight, mParams.paddingBottom);
		CommenProgressView progressView = new CommenProgressView(context);
		progressView.setAnimationDuration(mParams.animationDuration);
		progressView.setAnimationInterpolator(mParams.animationInterpolator);
		progressView.setAnimationRepeatMode(mParams.animationRepeatMode);
		progressView.setProgressDrawable(mParams.progressDrawable);
		// The spinner gets a square slot of progressSize on each side.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				mParams.progressSize, mParams.progressSize);
		llParams.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(progressView, llParams);
		if (mParams.message != null) {
			TextView textView = new TextView(context);
			// textSize is already in pixels, since getDefault converts it with sp2px, so it is
			// applied with COMPLEX_UNIT_PX rather than the default sp unit.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParams.textSize);
			textView.setText(mParams.message);
			textView.setTextColor(Color.WHITE);
			llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llParams.gravity = Gravity.CENTER_HORIZONTAL;
			llParams.topMargin = mParams.messageMarginTop;
			layout.addView(textView, llParams);
		}
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		flParams.gravity = Gravity.CENTER;
		view.addView(layout, flParams);
		return view;
	}

	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 显示进度对话框
	 *
	 * @param activity
	 * @param message  消息
	 */
	public static void showProgressDialog(Activity activity, String message) {
		CommenProgressParams params = CommenProgressParams.getDefault(activity);
		params.message = message;
		showProgressDialog(activity, params);
	}

	public static void showProgressDialog(Activity activity, CommenProgressParams params) {
		if (!activity.isFinishing()) {
			// A cached dialog is shown as it stands; the params passed now are used only when a
			// new dialog has to be built.
			CommenBaseDialog dialog = DIALOG_CACHE.get(params.getTag(activity));
			if (dialog == null) {
				dialog = new CommenProgressDialog(activity, params);
			}
			dialog.show();
		}
	}

	/**
	 * 通用进度params
	 */
	public static class CommenProgressParams extends CommenBaseParams {

		/**
		 * 消息
		 */
		public String message;
		/**
		 * 消息textView的上外边距
		 */
		public int messageMarginTop;
		/**
		 * 进度drawable
		 */
		public Drawable progressDrawable;
		/**
		 * 动画时长
		 */
		public int animationDuration;
		/**
		 * 动画repeatMode {@link android.view.animation.Animation#RESTART}/{@link android.view.animation.Animation#REVERSE}
		 */
		public int animationRepeatMode;
		/**
		 * 动画插值器
		 */
		public Interpolator animationInterpolator;
		/**
		 * 消息文字大小
		 */
		public float textSize;
		/**
		 * 进度大小
		 */
		public int progressSize;
		/**
		 * 是否对话框可以接受焦点
		 */
		public boolean focusEnabled;

		public static CommenProgressParams getDefault(Context context) {
			CommenProgressParams params = new CommenProgressParams();
			params.progressSize = DensityUtils.dp2px(context, 56);
			params.width = params.progressSize * 3;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// 背景drawable,默认圆角矩形，0x40000000，半透明黑
			int dp8 = DensityUtils.dp2px(context, 8);
			// RoundRectShape takes eight radii, an x and y pair per corner, so all four corners
			// are rounded by dp8; the null inset leaves the shape solid.
			RoundRectShape roundRectShape = new RoundRectShape(new float[]{dp8, dp8, dp8, dp8, dp8, dp8, dp8, dp8}, null, null);
			ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
			shapeDrawable.getPaint().setColor(0x40000000);
			shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
			params.background = shapeDrawable;
			params.focusEnabled = true;
			params.textSize = DensityUtils.sp2px(context, 18);
			int dp12 = DensityUtils.dp2px(context, 12);
			params.paddingLeft = dp12;
			params.paddingRight = dp12;
			params.paddingTop = dp12;
			params.paddingBottom = dp12;
			params.messageMarginTop = dp12;
			// One turn lasts 800 ms, and RESTART begins each turn from the start angle again
			// instead of running backward; these values only shape the animation the view builds
			// itself.
			params.animationDuration = 800;
			params.animationInterpolator = new AccelerateDecelerateInterpolator();
			params.animationRepeatMode = Animation.RESTART;
			params.cancelable = false;
			params.canceledOnTouchOutside = false;
			return params;
		}

		@Override
		public int hashCode() {
			// Mixes the message, its margin, the spinner size and the text size into the base
			// hash; the drawable, animation and focus fields are left out, so params differing
			// only in those hash alike.
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + ((message == null)? 0:message.hashCode());
			result = prime * result + messageMarginTop;
			result = prime * result + progressSize;
			result = prime * result + Float.floatToIntBits(textSize);
			return result;
		}

	}

}
