/*
 * Handles a click on a recommended app. It reads the AppItem stored in the clicked view's tag and
 * looks up that item's state in the owner's downloadStates map, keyed by item id. Depending on the
 * state, it sends a service command, opens the installed app, or installs the downloaded APK. An
 * item with no state is queued through AppTaskStore and recorded as downloading first.
 */
package com.android.content.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import com.android.content.util.AppUtil;

import dorvetro.AppItem;
import dorvetro.AppTaskStore;
import dorvetro.InstalledApp;

class RecommendClickListener implements View.OnClickListener {
	final RecommendView owner;

	RecommendClickListener(RecommendView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		Context context = owner.getContext();
		AppItem item = (AppItem) view.getTag();
		String id = item.id;
		InstalledApp state = (InstalledApp) owner.downloadStates.get(id);
		if (state != null) {
			// The checks run in a fixed order: checked first, then the open status, then
			// downloaded. Any other state falls through to re-send the same what 598 command used
			// for a new task.
			if (state.checked) {
				Bundle bundle = new Bundle();
				bundle.putInt("what", 583);
				bundle.putString("obj", item.url);
				owner.sendServiceCommand(bundle);
			} else if (state.status == StateBadgeView.STATE_OPEN) {
				AppUtil.openApp(context, state.packageName, owner.showPoints);
			} else if (state.downloaded) {
				// Installs the APK from the file path stored in the state entry.
				AppUtil.installApk(context, new File(state.path), 5);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("what", 598);
				bundle.putSerializable("obj", item);
				owner.sendServiceCommand(bundle);
			}
		} else {
			long downloadId = AppTaskStore.addTask(context, item);
			// When addTask returns -1, nothing is recorded and no command is sent. A later click
			// on the same item therefore takes this branch again.
			if (downloadId != -1L) {
				InstalledApp newState = new InstalledApp(item);
				newState.status = StateBadgeView.STATE_DOWNLOADING;
				owner.downloadStates.put(newState.id, newState);
				Bundle bundle = new Bundle();
				bundle.putInt("what", 598);
				bundle.putSerializable("obj", item);
				owner.sendServiceCommand(bundle);
			}
		}
	}
}
