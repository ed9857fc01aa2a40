/*
 * Button that toggles between two backgrounds, a bordered CornerDrawable when checked and a plain
 * white ColorDrawable when not. A CheckClickListener is attached on creation. setChecked notifies
 * the CheckListener only when the button becomes checked, while applyChecked changes state
 * silently. With fixedWidth set, measurement can force the unchecked background's intrinsic size.
 */
package com.android.content.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.android.content.util.AppUtil;

public class CheckableButton extends Button {
	private Drawable checkedBackground;
	private Drawable uncheckedBackground;
	private CheckListener listener;
	/**
	 * Current check state; updateBackground reads it, so it must be set before that call.
	 */
	boolean checked = false;
	/**
	 * Enables the exact-size path in onMeasure.
	 */
	private boolean fixedSize;
	protected int index = -1;

	public CheckableButton(Context context, boolean fixedWidth) {
		super(context);
		this.fixedSize = fixedWidth;
		init(context);
	}

	private void updateBackground() {
		if (checked)
			AppUtil.setBackground(this, checkedBackground);
		else
			AppUtil.setBackground(this, uncheckedBackground);
	}

	/**
	 * Each background is built in its own try block, so an exception building one does not stop
	 * the other from being built.
	 */
	private void init(Context context) {
		try {
			checkedBackground = new CornerDrawable(Color.WHITE, 0xff51c000,
					AppUtil.dpToPx(context, 2.33f));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			uncheckedBackground = new ColorDrawable(Color.WHITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sets the initial unchecked look without calling the listener, which is not set yet
		// anyway.
		applyChecked(false);
		this.setOnClickListener(new CheckClickListener(this));
	}

	protected void setListener(CheckListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener is called only when checking and before the field changes, so at that moment
	 * checked still holds the old value; unchecking never notifies.
	 */
	public void setChecked(boolean chk) {
		if (chk) {
			if (listener != null)
				listener.onCheckChanged(chk, this);
		}
		checked = chk;
		updateBackground();
	}

	protected void applyChecked(boolean chk) {
		checked = chk;
		updateBackground();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A ColorDrawable has intrinsic size -1: such a background leaves the size to the specs.
		if (fixedSize && uncheckedBackground.getIntrinsicWidth() >= 0) {
			int width = uncheckedBackground.getIntrinsicWidth();
			int height = uncheckedBackground.getIntrinsicHeight();

			// EXACTLY specs ignore the parent's constraints; for example, a 40x40 px drawable
			// makes the button measure 40x40 px.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
