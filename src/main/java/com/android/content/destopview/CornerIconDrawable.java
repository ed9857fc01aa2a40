package com.android.content.destopview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A close mark: an "×" of two strokes in one colour, centred in the bounds, half their size.
 */
public class CornerIconDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no intrinsic size until setSize is called.
	 */
	private int size = -1;

	public CornerIconDrawable(int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Sets the intrinsic width and height, in pixels.
	 */
	public void setSize(int px) {
		size = px;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Example: 48px bounds give half = 12, so each stroke spans 24px, and a 4px stroke width.
		float side = Math.min(bounds.width(), bounds.height());
		float half = side / 4f;
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		paint.setStrokeWidth(Math.max(1f, side / 12f));
		canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
		canvas.drawLine(cx - half, cy + half, cx + half, cy - half, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Only the strokes are drawn, so the rest of the bounds stays transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}
}
