/*
 * Reloads download states from AppTaskStore before passing the stored items to the owner, so the
 * states are current when setItems runs.
 */
package com.android.content.view;

import android.content.Context;

import dorvetro.AppTaskStore;

class RefreshTask implements Runnable {
	final RecommendView owner;

	RefreshTask(RecommendView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Context context = owner.getContext();
		owner.downloadStates = AppTaskStore.getInstalledApps(context);
		owner.setItems(AppTaskStore.getItems(context));
	}

}
