/*
 * On any click, calls AdHelper.removeBanner with the owner's context, false and no dismiss
 * listener.
 */
package com.android.content.view;

import android.view.View;

import dorvetro.AdHelper;

class PointsClickListener implements View.OnClickListener {
	final RecommendView owner;

	PointsClickListener(RecommendView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		AdHelper.removeBanner(owner.getContext(), false, null);
	}

}
