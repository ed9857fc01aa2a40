/*
 * Pager with one page per category in the owner's items. The first time a position is instantiated
 * it builds a LoadingListView with its own ItemAdapter and caches it in pageViews. It also records
 * category id to position in pageByCategory, which DownloadReceiver uses to find the page to
 * refresh.
 */
package com.android.content.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import dorvetro.IntStringPair;

class PageAdapter extends PagerAdapter {
	final RecommendView owner;

	PageAdapter(RecommendView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.items != null ? owner.items.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		int cat = ((IntStringPair) owner.items.get(position)).id;
		LoadingListView view = (LoadingListView) owner.pageViews.get(position);
		// Recorded on every instantiate, so the map is filled only for pages that have been shown.
		owner.pageByCategory.put(cat, position);
		// A cached view is reused after destroyItem removes it, so each position loads its list
		// only once.
		if (view == null) {
			view = new LoadingListView(owner.getContext());
			view.listView
					.setAdapter(new ItemAdapter(owner, cat, view));
			owner.pageViews.put(position, view);
		}
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
