package com.android.content.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * A rounded rectangle filled with fillColor; a stroke of half the radius (at least 1px) is added
 * only when strokeColor is not transparent.
 */
public class CornerDrawable extends GradientDrawable {

	public CornerDrawable(int fillColor, int strokeColor, int radius) {
		super();
		setShape(RECTANGLE);
		setColor(fillColor);
		setCornerRadius(radius);
		if (strokeColor != Color.TRANSPARENT) setStroke(Math.max(1, radius / 2), strokeColor);
	}
}
