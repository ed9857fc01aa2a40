package com.android.content.view;

/**
 * Hears the tab of a TabBar that was checked.
 */
public interface OnTabSelectedListener {
	void onTabChecked(boolean isChecked, CheckableButton button);
}
