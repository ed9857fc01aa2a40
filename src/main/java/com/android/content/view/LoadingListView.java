/*
 * Stacks a full-size ListView and a centred ProgressBar in a white frame, and shows exactly one of
 * them at a time. It starts with the list showing. Callers switch to showLoading while data loads
 * and back to showList when it is ready. Subclasses reach the list through the protected field.
 */
package com.android.content.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.content.util.AppUtil;

public class LoadingListView extends FrameLayout {
    protected ListView listView;
    private ProgressBar progressBar;

    public LoadingListView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
    	setBackgroundColor(Color.WHITE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView = new ListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A transparent cache colour hint makes scrolling draw over the white background rather
        // than a solid cache colour.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(0xffe6e6e6));
        // The 1dp light-grey divider is converted to pixels once, here.
        listView.setDividerHeight(AppUtil.dpToPx(context, 1.0f));
        
        progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        
        // The progress bar is added last, so it is drawn above the list.
        addView(listView);
        addView(progressBar);
        
        showList();
    }
    
    /**
     * GONE takes the list out of the layout entirely while the spinner is showing.
     */
    public void showLoading() {
    	progressBar.setVisibility(VISIBLE);
    	listView.setVisibility(GONE);
    }
    
    public void showList() {
    	progressBar.setVisibility(GONE);
    	listView.setVisibility(VISIBLE);
    }
}
