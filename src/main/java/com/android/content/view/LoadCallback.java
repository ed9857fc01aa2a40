/*
 * Once the fetch reports back, rereads the category's items from AppTaskStore into the task; the
 * list passed in is not used.
 */
package com.android.content.view;

import java.util.ArrayList;

import dorvetro.AppTaskStore;
import dorvetro.ListCallback;

class LoadCallback implements ListCallback {
	final LoadTask task;

	LoadCallback(LoadTask task) {
		this.task = task;
	}

	@Override
	public void onLoaded(ArrayList list) {
		task.items = AppTaskStore.getItemsByCategory(task.owner.getContext(),
				task.categoryId);
	}

}
