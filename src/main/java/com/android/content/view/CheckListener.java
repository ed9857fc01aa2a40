package com.android.content.view;

/**
 * Hears a CheckableButton being checked, before its state changes.
 */
public interface CheckListener {
	void onCheckChanged(boolean isChecked, CheckableButton button);
}
