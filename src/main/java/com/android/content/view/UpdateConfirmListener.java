/*
 * A click listener that runs the UpdateView's cancelListener when it is set, and otherwise does
 * nothing.
 */
package com.android.content.view;

import android.view.View;

class UpdateConfirmListener implements View.OnClickListener {
	final UpdateView updateView;

	UpdateConfirmListener(UpdateView updateView) {
		this.updateView = updateView;
	}

	@Override
	public void onClick(View view) {
		if (updateView.cancelListener != null)
			updateView.cancelListener.run();
	}
}
