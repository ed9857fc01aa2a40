/*
 * Lists the apps of one category for one pager page. The constructor starts a LoadTask, which
 * later sets items and triggers a redraw, so the list is empty until the load finishes. getView
 * binds each AppItem to a recycled AppItemView. It chooses the badge state, progress text and
 * points text from the owner's downloadStates (keyed by item id) and installStates (keyed by item
 * URL).
 */
package com.android.content.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import dorvetro.AppItem;
import dorvetro.ImageLoader;
import dorvetro.InstalledApp;

class ItemAdapter extends BaseAdapter {
	final RecommendView owner;
	ArrayList items;
	Context context;
	ImageLoader imageLoader;
	String pointsFormat;

	ItemAdapter(RecommendView owner, int categoryId,
			LoadingListView page) {
		super();
		this.owner = owner;
		this.context = owner.getContext();
		// The task is started before the image loader and the item click listener are set; items
		// stays null until it finishes, so getCount reports 0 meanwhile.
		new LoadTask(owner, this, categoryId, page).execute();
		this.imageLoader = ImageLoader.getInstance(context);
		this.pointsFormat = "+%s积分";

		page.listView.setOnItemClickListener(new ItemClickListener(this));
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return getCount() > position ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AppItemView itemView;
		// Reuses the recycled row when given one; every field is rebound below, so old values do
		// not leak between rows.
		if (convertView == null) {
			itemView = new AppItemView(context);
			view = itemView;
		} else {
			view = convertView;
			itemView = (AppItemView) view;
		}
		final AppItem item = (AppItem) items.get(position);
		imageLoader.display(null, item.icon, itemView.iconView, null);
		itemView.titleView.setText(item.name);
		itemView.downloadCountView.setText(item.size);
		itemView.subtitleView.setText(item.describe);
		itemView.pointsView.setText(String.format(pointsFormat, item.coin));
		itemView.stateBadge.setTag(item);
		// The badge carries its item as a tag, so the shared badge listener can tell which item
		// was tapped.
		itemView.stateBadge.setOnClickListener(owner.badgeClickListener);

		InstalledApp installedApp = (InstalledApp) owner.downloadStates.get(item.id);
		if (installedApp != null) {
			itemView.stateBadge.setState(installedApp.status);
			// true shows a percentage, for example 3,000,000 of 4,000,000 bytes gives 75%, capped
			// at 100; false shows the downloading state.
			Boolean downloading = (Boolean) owner.installStates.get(item.url);
			if (downloading != null) {
				if (downloading)
					itemView.stateBadge
							.setText(new StringBuilder(
									String.valueOf(Math
											.min(100,
													Math.round((float) installedApp.downloadedBytes
															/ installedApp.expectedSize
															* 100))))
									.append("%").toString());
				else
					itemView.stateBadge
							.setState(StateBadgeView.STATE_DOWNLOADING);
			} else if (installedApp.status == StateBadgeView.STATE_OPEN) {
				// For installed apps with no queue entry, the points text shows pointsPrice
				// instead of coin.
				itemView.pointsView.setText(String.format(pointsFormat,
						item.pointsPrice));
			}
		} else
			itemView.stateBadge.setState(StateBadgeView.STATE_DOWNLOAD);

		// Hidden after binding, so the owner's showPoints setting overrides the points text set
		// above.
		if (!owner.showPoints)
			itemView.hidePoints();
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
