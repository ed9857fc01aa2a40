/*
 * Loads one category's items for a page. The page shows its loading state first. In the background
 * the task reads stored items and fetches the wall data when none are stored. Back on the UI
 * thread it shows the list and hands the items to the adapter.
 */
package com.android.content.view;

import android.os.AsyncTask;

import java.util.ArrayList;

import com.android.content.util.AdRequester;
import dorvetro.AppTaskStore;

class LoadTask extends AsyncTask<Void, Void, Void> {
	final RecommendView owner;
	ArrayList items;
	ItemAdapter adapter;
	int categoryId;
	LoadingListView page;

	LoadTask(RecommendView owner, ItemAdapter adapter, int cat,
			LoadingListView page) {
		super();
		this.owner = owner;
		this.adapter = adapter;
		this.categoryId = cat;
		this.page = page;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The stored copy is tried first, so a fetch happens only when the category is missing or
		// empty.
		items = AppTaskStore.getItemsByCategory(owner.getContext(), categoryId);
		// nothing stored for this category yet, fetch the list
		if (items == null || items.size() == 0)
			AdRequester.fetchWallData(owner.getContext(), new LoadCallback(this),
					true, true, false);
		// The fetch is synchronous, so LoadCallback has set items before this returns.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		page.showLoading();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		page.showList();
		// items may still be null or empty here; the adapter's getCount then returns 0.
		if (adapter != null) {
			adapter.items = items;
			adapter.notifyDataSetChanged();
		}
	}

}
