package com.android.content.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of CheckableButtons of which one is checked at a time.
 */
public class TabBar extends LinearLayout {
	private OnTabSelectedListener onTabSelectedListener;

	public TabBar(Context context) {
		super(context);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.onTabSelectedListener = listener;
	}

	/**
	 * Joins every CheckableButton child added so far: a check unchecks the others, without their
	 * listeners, and is passed on to the OnTabSelectedListener.
	 */
	public void updateTabs() {
		CheckListener listener = new CheckListener() {
			@Override
			public void onCheckChanged(boolean isChecked, CheckableButton button) {
				// The child count is read at check time, so it covers children present then.
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View child = getChildAt(i);
					if (child != button && child instanceof CheckableButton)
						((CheckableButton) child).applyChecked(false);
				}
				if (onTabSelectedListener != null)
					onTabSelectedListener.onTabChecked(isChecked, button);
			}
		};
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof CheckableButton)
				((CheckableButton) child).setListener(listener);
		}
	}
}
