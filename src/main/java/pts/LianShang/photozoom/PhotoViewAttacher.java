/*
 * Adds pinch, double-tap and drag zooming to one ImageView by installing itself as the view's
 * touch listener. Every event goes first to a ScaleGestureDetector, then to a GestureDetector.
 * Both detectors drive mMatrix and mScale through zoom and reset. The view switches to MATRIX
 * scaling on the first zoom and back to FIT_CENTER on reset. cleanup detaches the listener and
 * drops the tap callback.
 */
package pts.LianShang.photozoom;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放：双指缩放、双击放大/还原、放大后拖动，单击回调OnViewTapListener
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private ImageView mImageView;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;
	/**
	 * Collects every zoom and pan step. It is re-seeded from the view's fitted matrix whenever
	 * zooming starts from FIT_CENTER.
	 */
	private final Matrix mMatrix = new Matrix();
	// 相对原始(适应屏幕)大小的倍数
	private float mScale = 1f;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Any zoom above 1 snaps back to fit; at 1, the tap point is zoomed to 2x.
						if (mScale > 1f) {
							reset();
						} else {
							zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Dragging is ignored at fit size. When zoomed, the matrix shifts opposite
						// to the scroll distance, so the image follows the finger.
						if (mScale > 1f) {
							mMatrix.postTranslate(-distanceX, -distanceY);
							mImageView.setImageMatrix(mMatrix);
						}
						return true;
					}
				});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
	}

	/**
	 * 以(x, y)为中心缩放，倍数限制在1到MAX_SCALE之间
	 */
	private void zoom(float factor, float x, float y) {
		if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
			// 从适应屏幕的显示开始缩放
			mMatrix.set(mImageView.getImageMatrix());
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		}
		// Example: mScale 2 and factor 2 gives min(3, 4) = 3, so postScale applies 3 / 2 = 1.5 for
		// a total of 3. A factor that would drop the total below 1 is clamped to 1.
		float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		// Scaling by the ratio of new to old keeps mScale equal to the total zoom applied since
		// fit.
		mMatrix.postScale(newScale / mScale, newScale / mScale, x, y);
		mScale = newScale;
		mImageView.setImageMatrix(mMatrix);
	}

	/**
	 * 还原为适应屏幕的显示
	 */
	private void reset() {
		mScale = 1f;
		// The matrix itself is left as is. The next zoom copies the fitted matrix again, because
		// the scale type is no longer MATRIX.
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every event, so this listener receives the rest of each gesture.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * 释放：不再处理ImageView的触摸
	 */
	public void cleanup() {
		mImageView.setOnTouchListener(null);
		mViewTapListener = null;
	}

	public interface OnViewTapListener {
		public void onViewTap(View view, float x, float y);
	}
}
