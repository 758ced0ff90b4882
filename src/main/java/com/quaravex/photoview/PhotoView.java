/*
 * Draws its drawable through the image matrix as baseMatrix, which fits and centres the picture in
 * the padded view and is recomputed whenever the drawable or size changes, followed by suppMatrix,
 * which holds the user's zoom and pan. Pinch, double tap and drag each edit suppMatrix and then
 * call applyMatrix, which clamps the result to the view and publishes it; displayRect keeps the
 * on-screen bounds from that last call. Parent interception is turned off at touch-down when
 * zoomed in and turned back on when a drag reaches the left or right edge, so an enclosing pager
 * can take over.
 */
package com.quaravex.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放，双击在原始大小和放大之间切换，放大后可拖动；
 * 拖到图片边缘时把滑动交还给外层的ViewPager翻页
 */
public class PhotoView extends ImageView {

	/**
	 * Zoom range relative to the fitted size: 1 is the plain fit from baseMatrix, a double tap
	 * zooms to 2, and a pinch stops at 3.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	/** 把图片居中放进控件 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户的缩放与拖动 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	/**
	 * Scratch array reused by getScale to read suppMatrix without allocating on each call.
	 */
	private final float[] matrixValues = new float[9];

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Clamps the factor so the resulting scale lands exactly on a bound; for
						// example, at scale 2.8 a factor of 1.2 would give 3.36, so the factor
						// becomes 3 / 2.8 ≈ 1.07.
						if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						} else if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						}
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 goes back to the fitted size, and at 1 it zooms to 2, both
				// centred on the tapped point.
				float target = getScale() > MIN_SCALE ? MIN_SCALE : MID_SCALE;
				postOnAnimationCompat(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// During a pinch the finger movement belongs to the scale detector, so no pan is
				// applied.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// The distances are the previous minus the current position, so they are negated
				// to move the image with the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// 已到左右边缘：让外层的ViewPager接着翻页
				boolean atEdge = (distanceX < 0 && displayRect.left >= 0)
						|| (distanceX > 0 && displayRect.right <= getWidth());
				// displayRect already holds the clamped bounds; for example, dragging right
				// (distanceX < 0) while left is at 0 means the image cannot move further, so the
				// parent may intercept the next move.
				if (atEdge) {
					disallowParentIntercept(false);
				}
				return true;
			}
		});
	}

	/** 当前相对原始大小的缩放倍数 */
	public float getScale() {
		// Reads only the x scale of suppMatrix, so 1 means the fitted size whatever the picture's
		// pixel size.
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture refits and drops any zoom, because updateBaseMatrix resets suppMatrix.
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change likewise refits the image and clears the zoom.
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 放大时自己处理拖动，原始大小时横向滑动交给ViewPager
			disallowParentIntercept(getScale() > MIN_SCALE);
		}
		// Both detectors see every event; returning true keeps the rest of the gesture coming to
		// this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private void updateBaseMatrix() {
		if (gestureDetector == null) {
			// ImageView's constructor sets the layout's picture before this view is set up
			return;
		}
		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Without a picture, or before layout, nothing can be fitted, so the earlier matrices are
		// kept until a later call.
		if (d == null || viewWidth <= 0 || viewHeight <= 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		// CENTER keeps the aspect ratio; for example, a 400x200 image in a 200x200 view scales by
		// 0.5 to 200x100 and is moved 50 down.
		baseMatrix.setRectToRect(src, dst, ScaleToFit.CENTER);
		suppMatrix.reset();
		applyMatrix();
	}

	/** 限制拖动范围后把矩阵交给ImageView绘制 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Base first, then the user's changes, so suppMatrix works in view pixels, the same units
		// as the gesture focus points and drag distances.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);

		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The correction is added to suppMatrix as well, so the stored state stays in range for
		// the next gesture, not only for this drawing.
		float dx = boundDelta(displayRect.left, displayRect.right, viewWidth);
		float dy = boundDelta(displayRect.top, displayRect.bottom, viewHeight);
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		displayRect.offset(dx, dy);
		setImageMatrix(drawMatrix);
	}

	/** 比控件小时居中，比控件大时不留空边 */
	private static float boundDelta(float start, float end, int size) {
		// For example, in a view 100 wide: a span of 10..60 gets 25 - 10 = 15 to centre it, a span
		// of 20..220 gets -20 to close the left gap, and a span of -150..50 gets 50 to close the
		// right gap.
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void postOnAnimationCompat(Runnable runnable) {
		// From API 16 the runnable runs on the next animation frame; earlier versions approximate
		// one frame with a 16 ms delay.
		if (Build.VERSION.SDK_INT >= 16) {
			SDK16.postOnAnimation(this, runnable);
		} else {
			postDelayed(runnable, 16);
		}
	}

	/** 双击时逐帧缩放到目标倍数 */
	private class AnimatedZoom implements Runnable {
		private final float fromScale;
		private final float toScale;
		private final float focusX;
		private final float focusY;
		private final long startTime = System.currentTimeMillis();

		AnimatedZoom(float fromScale, float toScale, float focusX, float focusY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public void run() {
			// t is the elapsed fraction clamped to 1, so the last frame lands exactly on toScale
			// even when frames arrive late.
			float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
			float scale = fromScale + (toScale - fromScale) * t;
			// postScale multiplies, so the step is the ratio of the wanted scale to the current
			// one; for example, zooming 1 to 2 at t = 0.5 wants 1.5, and from a current 1.2 the
			// delta is 1.25.
			float delta = scale / getScale();
			suppMatrix.postScale(delta, delta, focusX, focusY);
			applyMatrix();
			// Reschedules itself until the full duration has passed.
			if (t < 1f) {
				postOnAnimationCompat(this);
			}
		}
	}
}
