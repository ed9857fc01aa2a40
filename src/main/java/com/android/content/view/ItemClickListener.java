package com.android.content.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Makes a tap anywhere on a row act like a tap on its state badge.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final ItemAdapter adapter;

	ItemClickListener(ItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		((AppItemView) view).stateBadge.performClick();
	}

}
