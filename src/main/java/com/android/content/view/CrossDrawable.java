/*
 * Draws a BorderDrawable whose corner radius becomes half its width, then strokes an X across a
 * centred square half the width wide, using a second colour at twice the border width.
 */
package com.android.content.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CrossDrawable extends BorderDrawable {

	private float radius;
	private float cornerRadius;
	private float inset;
	private float insetY;
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CrossDrawable(int strokeColor, int fillColor, int strokeColor2,
			int borderWidth) {
		super(strokeColor, fillColor, borderWidth);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(borderWidth * 2f);
		strokePaint.setColor(strokeColor2);
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = getBounds();
		// For a width of 100: radius 50 and inset 25, so the lines run from (25,25) to (75,75) and
		// from (25,75) to (75,25).
		radius = bounds.width() * 0.5f;
		inset = (bounds.width() - radius) / 2f;
		insetY = inset;
		// The corner radius is fixed on the first draw only; later bound changes do not update it.
		if (cornerRadius <= 0) {
			cornerRadius = radius;
			setCornerRadius(cornerRadius);
		}
		super.draw(canvas);
		canvas.drawLine(inset, insetY, inset + radius, insetY + radius,
				strokePaint);
		canvas.drawLine(inset, insetY + radius, inset + radius, insetY,
				strokePaint);
	}
}
