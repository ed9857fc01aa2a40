/*
 * A click listener that runs the UpdateView's updateListener when it is set, and otherwise does
 * nothing.
 */
package com.android.content.view;

import android.view.View;

class UpdateDismissListener implements View.OnClickListener {
	final UpdateView updateView;

	UpdateDismissListener(UpdateView updateView) {
		this.updateView = updateView;
	}

	@Override
	public void onClick(View view) {
		if (updateView.updateListener != null)
			updateView.updateListener.run();
	}
}
