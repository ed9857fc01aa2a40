package com.android.content.view;

import android.view.View;

/**
 * A click checks the button; clicking a checked button checks it again.
 */
class CheckClickListener implements View.OnClickListener {
	final CheckableButton button;

	CheckClickListener(CheckableButton button) {
		this.button = button;
	}

	@Override
	public void onClick(View view) {
		button.setChecked(true);
	}
}
