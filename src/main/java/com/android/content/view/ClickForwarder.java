/*
 * Calls the owner's item click listener when one is set, then always unregisters the owner's
 * install receiver.
 */
package com.android.content.view;

import android.view.View;

class ClickForwarder implements View.OnClickListener {
	final RecommendView owner;

	ClickForwarder(RecommendView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		if (owner.itemClickListener != null)
			owner.itemClickListener.onClick(view);
		owner.unregisterInstallReceiver();
	}

}
