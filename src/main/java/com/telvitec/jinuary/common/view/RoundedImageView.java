/*
 * Clips its image to a rounded rectangle or to an oval that fills the view, then strokes an
 * optional border along the same shape, inset by half the border width. The shape is rebuilt from
 * the current size on every draw. Corner radii, the oval flag and the border are read once from
 * attributes and are final.
 */
package com.telvitec.jinuary.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvitec.jinuary.common.R;

/**
 * Shows its image with rounded corners (one radius or one per corner) or as an oval, with an
 * optional border, as its riv_* attributes say.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Holds eight values, an x and a y radius for each corner, clockwise from top-left as
	 * addRoundRect expects; both radii of a corner are set equal.
	 */
	private final float[] radii = new float[8];
	private final boolean oval;
	private final float borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		float radius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		int[] corners = {R.styleable.RoundedImageView_riv_corner_radius_top_left, R.styleable.RoundedImageView_riv_corner_radius_top_right,
				R.styleable.RoundedImageView_riv_corner_radius_bottom_right, R.styleable.RoundedImageView_riv_corner_radius_bottom_left};
		for (int i = 0; i < 4; i++) {
			// A per-corner attribute overrides the shared radius. Example: radius 8dp with only
			// top_left set to 0 gives a square top-left corner and 8dp on the other three.
			radii[2 * i] = radii[2 * i + 1] = a.getDimension(corners[i], radius);
		}
		oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, 0xFF000000));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	private void shape(float inset) {
		path.reset();
		// The inset shrinks the shape by the same amount on every side.
		rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		if (oval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, radii, Path.Direction.CW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		shape(0);
		// The clip is saved and restored around the image only, so the border path is drawn
		// unclipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// An inset of half the width keeps the whole stroke inside the view; for example,
			// width 4 on a 100x100 view strokes the rectangle from 2 to 98.
			shape(borderWidth / 2);
			canvas.drawPath(path, borderPaint);
		}
	}
}
