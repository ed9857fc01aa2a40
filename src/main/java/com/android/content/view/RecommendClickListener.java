package com.android.content.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import com.android.content.util.AppUtil;

import dorvetro.AppItem;
import dorvetro.AppTaskStore;
import dorvetro.InstalledApp;

/**
 * Chooses the action for a tapped row from its known download state, or starts a new download when
 * there is none.
 */
class RecommendClickListener implements View.OnClickListener {
	final RecommendView listView;

	RecommendClickListener(RecommendView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View view) {
		Context context = listView.getContext();
		// Every clicked view must carry an AppItem as its tag.
		AppItem item = (AppItem) view.getTag();
		String id = item.id;
		InstalledApp state2 = (InstalledApp) listView.downloadStates.get(id);
		if (state2 != null) {
			// The checked flag takes priority over installed and downloaded states.
			if (state2.checked) {
				Bundle bundle = new Bundle();
				bundle.putInt("what", 583);
				bundle.putString("obj", item.url);
				listView.sendServiceCommand(bundle);
			} else if (state2.status == StateBadgeView.STATE_OPEN) {
				AppUtil.openApp(context, state2.packageName, listView.showPoints);
			} else if (state2.downloaded) {
				// Installs the downloaded file at the stored path.
				AppUtil.installApk(context, new File(state2.path), 5);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("what", 598);
				bundle.putSerializable("obj", item);
				listView.sendServiceCommand(bundle);
			}
		} else {
			// A result of -1 means the task was not added, so no state is stored and nothing is
			// sent.
			long downloadId = AppTaskStore.addTask(context, item);
			if (downloadId != -1L) {
				InstalledApp state3 = new InstalledApp(item);
				state3.status = StateBadgeView.STATE_DOWNLOADING;
				// Stored as downloading right away, so a second tap takes the known-state path
				// instead of adding another task.
				listView.downloadStates.put(state3.id, state3);
				Bundle bundle = new Bundle();
				bundle.putInt("what", 598);
				bundle.putSerializable("obj", item);
				listView.sendServiceCommand(bundle);
			}
		}
	}
}
