/*
 * TextView with two looks: state 0 uses the normal drawables and a green-toned text colour, state
 * 1 the selected drawables and an orange-toned one. The constructor wraps each pair of plain and
 * highlighted drawables in a StateListDrawable. setState swaps the whole background and text
 * colour, and the state list then switches between plain and highlighted as the view is pressed or
 * focused.
 */
package com.android.content.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.android.content.util.AppUtil;

public class StateTextView extends TextView {
	private Drawable normalBackground;
	private Drawable selectedBackground;
	private int normalTextColor = 0xff51c000;
	private int selectedTextColor = 0xffff9600;
	private int state;

	@SuppressWarnings("deprecation")
	public StateTextView(Context context, Drawable normalDrawable,
			Drawable selectedDrawable,
			Drawable normalHighlightedDrawable,
			Drawable selectedHighlightedDrawable) {
		super(context);

		// A StateListDrawable uses the first entry whose states all match, so order matters.
		// Pressed and focused enabled views get the highlight before the plain enabled entry; the
		// focused-only entry is reached only when the view is disabled; the empty set is the
		// fallback.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, normalHighlightedDrawable);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, normalHighlightedDrawable);
		bg.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		bg.addState(new int[] { android.R.attr.state_focused },
				normalHighlightedDrawable);
		bg.addState(new int[] { android.R.attr.state_window_focused },
				normalHighlightedDrawable);
		bg.addState(new int[] {}, normalDrawable);
		this.normalBackground = bg;

		// Same order as above, built from the selected pair.
		bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, selectedHighlightedDrawable);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, selectedHighlightedDrawable);
		bg.addState(new int[] { android.R.attr.state_enabled },
				selectedDrawable);
		bg.addState(new int[] { android.R.attr.state_focused },
				selectedHighlightedDrawable);
		bg.addState(new int[] { android.R.attr.state_window_focused },
				selectedHighlightedDrawable);
		bg.addState(new int[] {}, selectedDrawable);
		this.selectedBackground = bg;
		setupView(context);
	}

	private void updateAppearance() {
		// Values other than 0 and 1 are reset to 0 through setState.
		if (this.state == 0) {
			AppUtil.setBackground(this, normalBackground);
			setTextColor(normalTextColor);
		} else if (this.state == 1) {
			AppUtil.setBackground(this, selectedBackground);
			setTextColor(selectedTextColor);
		} else
			this.setState(0);
	}

	/**
	 * Centres the label both ways inside the button.
	 */
	private void setupView(Context context) {
		this.setGravity(Gravity.CENTER);
	}

	public void setState(int state) {
		this.state = state;
		updateAppearance();
	}
}
