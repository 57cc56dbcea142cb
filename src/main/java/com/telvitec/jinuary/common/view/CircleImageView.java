/*
 * Draws its image clipped to the largest circle that fits the view, then strokes an optional ring
 * inside that circle. Border width and colour come from styled attributes, defaulting to none and
 * opaque black. The setters change them later, and each change redraws the view. The scale type is
 * forced to centre crop so the image fills the square around the circle.
 */
package com.telvitec.jinuary.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvitec.jinuary.common.R;

/**
 * Shows its image centre-cropped to a circle, with an optional border ring.
 */
public class CircleImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private int borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0xFF000000));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, a 200x120 view has its centre at (100, 60) and a radius of 60.
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// The clip is saved and restored around the image, so the border drawn afterwards is not
		// clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			// The stroke is centred on the radius minus half the width, so the whole ring stays
			// inside the circle. Example: radius 60 and width 4 stroke at 58, covering 56 to 60.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
