/*
 * Only onDraw is overridden: it builds a circle path over the padded content area, clips the
 * canvas to it, lets ImageView draw, then restores the canvas.
 */
package com.prisatix.custom_rounded_pic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn clipped to the largest circle centred in its content area.
 */
public class CircularImageOther extends ImageView {

	private Path path = new Path();

	public CircularImageOther(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no picture or no room inside the padding there is nothing to clip, so the plain
		// ImageView drawing is used.
		if (getDrawable() == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		path.reset();
		// Example: a 100 by 60 content area with padding 10 on every side gives a circle centred
		// at (60, 40) with radius 30.
		path.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, Path.Direction.CW);
		// Restoring to the saved count removes the clip, so later drawing on this canvas is not
		// cut to the circle.
		int saveCount = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
