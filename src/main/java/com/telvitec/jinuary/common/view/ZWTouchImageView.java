package com.telvitec.jinuary.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted and centred; two fingers zoom it (up to 4x) and one finger drags it
 * while zoomed, keeping the image over the view. resetZoom() returns to the fitted image.
 */
public class ZWTouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix baseMatrix;
	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public ZWTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = zoom();
				float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		fitImage();
	}

	public void resetZoom() {
		matrix.set(baseMatrix);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** The base matrix fits the whole image into the view, centred. */
	private void fitImage() {
		if (baseMatrix == null) {
			return; // called by ImageView's constructor, before this one has run
		}
		baseMatrix.reset();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		resetZoom();
	}

	private float zoom() {
		baseMatrix.getValues(values);
		float base = values[Matrix.MSCALE_X];
		matrix.getValues(values);
		return base == 0 ? 1f : values[Matrix.MSCALE_X] / base;
	}

	/** Centres an image smaller than the view and keeps a larger one from leaving a gap. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
			matrix.postTranslate(fit(rect.left, rect.right, getWidth()), fit(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private static float fit(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		boolean zoomed = zoom() > 1.01f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// While zoomed the image, not a surrounding pager, takes the drags.
			if (zoomed || event.getPointerCount() > 1) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (zoomed && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				applyMatrix();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		super.onTouchEvent(event);
		return true;
	}
}
