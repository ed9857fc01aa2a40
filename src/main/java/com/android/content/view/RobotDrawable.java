/*
 * Draws a simple round face in one colour: a circle outline, two filled round eyes, and a filled
 * half-disc starting at the centre. All geometry is computed once in the constructor from radius
 * and never from getBounds. The figure is therefore drawn at fixed canvas coordinates inside a
 * 2*radius square. Alpha and colour filters are ignored.
 */
package com.android.content.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RobotDrawable extends Drawable{

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds;
	private RectF leftEyeRect;
	private RectF rightEyeRect;
	private RectF headRect;
	private float strokeWidth;
	
	public RobotDrawable(int color, float radius) {
		paint.setAntiAlias(true);
		paint.setColor(color);
		bounds = new RectF();
		// Example with radius 20: stroke 2 and circle box (2,2)-(38,38), width 36. Eyes are 7.2
		// wide, at x 6.5 and 26.3, with their tops at y 14. The head is 18 by about 13.04, with
		// its top-left corner at (11,20).
		this.strokeWidth = radius/10;
		float appW = radius*2 - this.strokeWidth*2;
		bounds.set(this.strokeWidth, this.strokeWidth, appW, appW);
		float eyeW = bounds.width()/2/2.5f;
		float space = bounds.width() / 2;
		float left = bounds.left+space/4;
		float right = bounds.right-space/4 - eyeW;
		float top = bounds.centerY()-space / 3;
		leftEyeRect = new RectF(left, top, left+eyeW, top+eyeW);
		rightEyeRect = new RectF(right, top, right+eyeW, top+eyeW);
		
		float headW = bounds.width() / 2;
		float headH = headW / 1.38f;
		left = bounds.centerX() - headW/2;
		top = bounds.centerY();
		headRect = new RectF(left, top, left+headW, top+headH);
	}       

	@Override
	public void draw(Canvas canvas) {  
		//背景轮廓
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawOval(bounds, paint);

		// 眼睛
		paint.setStyle(Paint.Style.FILL);
		canvas.drawOval(leftEyeRect, paint);
		canvas.drawOval(rightEyeRect, paint);
		
		// Sweeping 180 degrees from angle 0 covers the lower half of the oval. With useCenter set
		// to true, it fills a half-disc that hangs below the centre line.
		canvas.drawArc(headRect, 0, 180, true, paint);
	}
	
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// 0 equals PixelFormat.UNKNOWN.
		return 0;
	}
}
