/*
 * Receives three broadcasts whose actions come from AppUtil: download progress, points exchange
 * and download status. Progress and status reload the owner's downloadStates from AppTaskStore.
 * Status can also replace installStates and change one app's status. Both then find the affected
 * page through pageByCategory and pageViews and call notifyDataSetChanged on its adapter, plus
 * page 0. An exchange only pushes the current coin count to the owner.
 */
package com.android.content.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import com.android.content.util.AppUtil;
import dorvetro.AdHelper;
import dorvetro.AppTaskStore;
import dorvetro.InstalledApp;

class DownloadReceiver extends BroadcastReceiver {
	final RecommendView owner;

	DownloadReceiver(RecommendView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Progress updates reload the states, then refresh the item's category page and always page 0.
		if (AppUtil.getDownloadAction(context).equals(action)) {
			InstalledApp installedApp = (InstalledApp) intent
					.getSerializableExtra("download");
			// States are reloaded only when the broadcast carries the app extra.
			if (installedApp != null)
				owner.downloadStates = AppTaskStore.getInstalledApps(context);
			if (installedApp != null
					&& owner.pageByCategory.containsKey(installedApp.type)) {
				// pageByCategory maps category id to page position; pageViews maps page position to
				// its list view.
				int position = (Integer) owner.pageByCategory.get(installedApp.type);
				LoadingListView listView = (LoadingListView) owner.pageViews.get(position);
				if (listView != null)
					((ItemAdapter) listView.listView.getAdapter())
							.notifyDataSetChanged();
			}
			// Page 0 is refreshed even when the extra is missing or its category has no page.
			LoadingListView listView = (LoadingListView) owner.pageViews.get(0);
			if (listView != null)
				((ItemAdapter) listView.listView.getAdapter())
						.notifyDataSetChanged();
		} else if (AppUtil.getExchangeAction(context).equals(action)) {
			// Rereads coins from AdHelper rather than trusting a value in the intent.
			owner.setPoints(AdHelper.getCoins(context));
		} else if (AppUtil.getStatusAction(context).equals(action)) {
			// The status payload is a Bundle holding the app id, a message code and, optionally,
			// the serialized queue map.
			Bundle data = intent.getBundleExtra("msg");
			if (data != null) {
				String aid = data.getString("aid");
				int what = data.getInt("what");

				owner.downloadStates = AppTaskStore.getInstalledApps(context);
				// Every status message carries the queue, so an ended download leaves it.
				if (data.containsKey("data"))
					owner.installStates = (HashMap) data
							.getSerializable("data");
				// An aid that is not in the reloaded states leaves every page untouched.
				InstalledApp app = (InstalledApp) owner.downloadStates.get(aid);
				if (app != null) {
					// message codes carried in the status broadcast
					switch (what) {
					case 583:
						app.checked = false;
						// Code 583: partial bytes, for example 4 MB of 10 MB, mean downloading. A
						// full file with a known size becomes open or install. When both the byte
						// count and the size are 0, the status is left as it was.
						if (app.downloadedBytes < app.expectedSize)
							app.status = StateBadgeView.STATE_DOWNLOADING;
						else if (app.expectedSize > 0) {
							// A non-null launch intent means the package is installed and
							// launchable.
							if (owner.packageManager
									.getLaunchIntentForPackage(app.packageName) != null)
								app.status = StateBadgeView.STATE_OPEN;
							else
								app.status = StateBadgeView.STATE_INSTALL;
						}
						break;
					case 586:
						// Code 586 returns the app to the plain download state and marks it
						// checked.
						app.checked = true;
						app.status = StateBadgeView.STATE_DOWNLOAD;
						break;
					case 589:
						// Code 589 marks the download finished, then picks open or install the
						// same way as 583.
						app.downloaded = true;
						app.checked = false;
						if (owner.packageManager
								.getLaunchIntentForPackage(app.packageName) != null)
							app.status = StateBadgeView.STATE_OPEN;
						else
							app.status = StateBadgeView.STATE_INSTALL;
						break;
					}
					if (owner.pageByCategory.containsKey(app.type)) {
						int position = (Integer) owner.pageByCategory
								.get(app.type);
						// When the app's page is not page 0, page 0 is refreshed as well; when it
						// is page 0, that page is refreshed only once, below.
						if (position != 0) {
							LoadingListView listView = (LoadingListView) owner.pageViews.get(0);
							if (listView != null)
								((ItemAdapter) listView.listView.getAdapter())
										.notifyDataSetChanged();
						}
						LoadingListView listView = (LoadingListView) owner.pageViews
								.get(position);
						if (listView != null)
							((ItemAdapter) listView.listView.getAdapter())
									.notifyDataSetChanged();
					} else {
						// Apps whose category has no page only refresh page 0.
						LoadingListView listView = (LoadingListView) owner.pageViews.get(0);
						if (listView != null)
							((ItemAdapter) listView.listView.getAdapter())
									.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
