/*
 * A rectangular GradientDrawable with a solid fill and an optional stroke; a width of zero or less
 * draws no border.
 */
package com.android.content.view;

import android.graphics.drawable.GradientDrawable;

public class BorderDrawable extends GradientDrawable {

	public BorderDrawable(int backColor, int borderColor, int borderWidth) {
		super();
		setColor(backColor);
		setShape(RECTANGLE);
		if (borderWidth > 0) setStroke(borderWidth, borderColor);
	}
}
