/*
 * Builds a full-screen app recommendation screen. From top to bottom it has a title bar with close
 * and remove-ads buttons, a tab bar, a points banner, and a ViewPager with one page per category.
 * setItems creates one tab per IntStringPair and keeps tabs and pages in step both ways: checking
 * a tab moves the pager, and a swipe checks the matching tab. The constructor registers a
 * broadcast receiver, so the host must call unregisterInstallReceiver when done. The maps are
 * package-visible so that helper listeners and the page adapter can read and update them.
 */
package com.android.content.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.android.content.destopview.CornerIconDrawable;
import com.android.content.util.AppUtil;

import dorvetro.AdHelper;
import dorvetro.IntStringPair;

public class RecommendView extends LinearLayout implements ViewPager.OnPageChangeListener, OnTabSelectedListener {
	private ViewPager viewPager;
	// 排行榜标签栏
	private TabBar tabBar;
	// 显示积分
	private TextView pointsText;
	// 去广告按钮
	private Button removeAdsButton;
	
	/**
	 * Holds the IntStringPair list passed to setItems; tab i and page i both come from element i.
	 */
	ArrayList items;
	PackageManager packageManager;
	OnClickListener itemClickListener;
	
	HashMap pageByCategory = new HashMap();
	HashMap pageViews = new HashMap();
	private HashMap tabsByIndex = new HashMap();
	/**
	 * Maps item id to InstalledApp. RecommendClickListener reads it on every badge click and adds
	 * an entry when a new download task is created.
	 */
	HashMap downloadStates = new HashMap();
	HashMap installStates = new HashMap();
	
	OnClickListener badgeClickListener = new RecommendClickListener(this);
	/**
	 * Set just before a tab is checked because of a swipe, so that onTabChecked does not send the
	 * pager back to the same page.
	 */
	private boolean suppressPageSelect = false;
	private ImageButton closeButton;
	private DownloadReceiver installReceiver;
	boolean showPoints;

	/**
	 * Has a single %s slot that setPoints fills with the current points.
	 */
	private String pointsFormat;
	
	public RecommendView(Context context, boolean showAd, boolean showPoints) {
		super(context);
		initViews(context);
		
		// The remove-ads button is hidden when showAd is false or AdHelper reports that no banner
		// can show. setPoints repeats the AdHelper check later.
		if(!showAd || !AdHelper.canShowBanner(context)){
			removeAdsButton.setVisibility(View.GONE);
		}

		this.showPoints = showPoints;
		if(!showPoints){
			pointsText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A StateListDrawable uses the first entry whose states all match the view. Enabled views that
	 * are pressed or focused get checkedColor. Any other enabled view stops at the plain enabled
	 * entry. As a result, the focused and window-focused entries after it only apply to disabled
	 * views. The empty set comes last and catches everything else.
	 */
	private Drawable createStateDrawable(int normalColor, int checkedColor) {
		Drawable normalState = new ColorDrawable(normalColor);
		Drawable pressedState = new ColorDrawable(checkedColor);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedState);
		drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressedState);
		drawable.addState(new int[] { android.R.attr.state_enabled }, normalState);
		drawable.addState(new int[] { android.R.attr.state_focused }, pressedState);
		drawable.addState(new int[] { android.R.attr.state_window_focused }, pressedState);
		drawable.addState(new int[] { }, normalState);
		return drawable;
	}

	/**
	 * 初始化界面控件
	 * 
	 * @param context
	 */
	@SuppressLint("RtlHardcoded")
	private void initViews(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xffe6e6e6);
		setOrientation(VERTICAL);
		
		pointsFormat = "当前积分:%s  下载并使用免费应用获取积分!";
		packageManager = context.getPackageManager();

		FrameLayout titleLayout = new FrameLayout(context);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleLayout.setBackgroundColor(0xffffffff);

		closeButton = new ImageButton(context);
		int itemMargin  = AppUtil.dpToPx(context, 3.0f);
		int itemRight = AppUtil.dpToPx(context, 3.0f);
		// The close button is square: 38dp plus 3dp on each side, so 44dp. Example: at 2 px per dp
		// that is 6+76+6 = 88px.
		FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(itemMargin * 2 + AppUtil.dpToPx(context, 38.0f), itemRight * 2 + AppUtil.dpToPx(context, 38.0f));
		closeButtonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeButton.setPadding(0, 0, 0, 0);
		CornerIconDrawable iconDrawable = new CornerIconDrawable(0xffb0b0b0);
		
		AppUtil.setBackground(closeButton, createStateDrawable(Color.TRANSPARENT, 0x80000000));
		// The corner icon is sized to the button's full height.
		iconDrawable.setSize(closeButtonParams.height);
		closeButton.setImageDrawable(iconDrawable);
		titleLayout.addView(closeButton);
		closeButton.setOnClickListener(new ClickForwarder(RecommendView.this));
		
		TextView titleText = new TextView(context);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;
		titleText.setLayoutParams(titleParams);
		titleText.setGravity(Gravity.CENTER);
		titleText.setText("应用推荐");
		titleText.setTextColor(0xff4d4d4d);
		titleText.setTextSize(18);
		titleLayout.addView(titleText);

		BorderDrawable drawable = new BorderDrawable(Color.TRANSPARENT, 0xffe1e6ec, AppUtil.dpToPx(context, 1.98f));
		BorderDrawable drawablePressed = new BorderDrawable(0xffd9d9d9, 0xffe1e6ec, AppUtil.dpToPx(context, 1.98f));

		removeAdsButton = new Button(context);
		AppUtil.setBackground(removeAdsButton, AppUtil.createSelector(drawable, drawablePressed));
		FrameLayout.LayoutParams removeAdsParams = new FrameLayout.LayoutParams(AppUtil.dpToPx(context, 48.0f), AppUtil.dpToPx(context, 26.0f));
		removeAdsParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		removeAdsParams.setMargins(0, 0, AppUtil.dpToPx(context, 18.0f), 0);
		removeAdsButton.setLayoutParams(removeAdsParams);
		removeAdsButton.setTextColor(0xff4d4d4d);
		removeAdsButton.setTextSize(14);
		removeAdsButton.setText("去广告");
		removeAdsButton.setPadding(0, 0, 0, 0);
		titleLayout.addView(removeAdsButton);

		removeAdsButton.setOnClickListener(new PointsClickListener(this));

		// 排行榜标签
		LinearLayout.LayoutParams tabBarParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabBarParams.topMargin = AppUtil.dpToPx(context, 1.0f);
		tabBar = new TabBar(context);
		tabBar.setLayoutParams(tabBarParams);
		tabBar.setOrientation(HORIZONTAL);
		tabBar.setOnTabSelectedListener(this);

		// 提示积分的控件
		pointsText = new TextView(context);
		LinearLayout.LayoutParams pointsTextParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pointsTextParams.topMargin = AppUtil.dpToPx(context, 1.0f);
		pointsText.setLayoutParams(pointsTextParams);
		CornerDrawable cornerDrawable = new CornerDrawable(Color.WHITE, Color.TRANSPARENT, AppUtil.dpToPx(context,2.33f));
		AppUtil.setBackground(pointsText, cornerDrawable);
		pointsText.setGravity(Gravity.CENTER_VERTICAL);
		pointsText.setSingleLine(true);
		pointsText.setTextColor(0xff999999);
		pointsText.setTextSize(14);
		int paddingX = AppUtil.dpToPx(context, 18.0f);
		int paddingY = AppUtil.dpToPx(context, 8.0f);
		pointsText.setPadding(paddingX, paddingY, paddingX, paddingY);

		// 子tab
		viewPager = new ViewPager(context);
		
		// Keeps one neighbouring page on each side alive. Any exception from the call is ignored,
		// so construction carries on.
		try{ viewPager.setOffscreenPageLimit(1); }catch(Exception ex){}
		
		LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPagerParams.topMargin = AppUtil.dpToPx(context, 0.8f);
		viewPager.setLayoutParams(viewPagerParams);
		viewPager.setOnPageChangeListener(this);

		// The order of these calls sets the vertical order. The pager's MATCH_PARENT height fills
		// whatever is left below the banner.
		addView(titleLayout);
		addView(tabBar);
		addView(pointsText);
		addView(viewPager);

		// Queued with post, so it runs later instead of inside the constructor.
		post(new RefreshTask(this));
		
		// This text is overwritten on the next line with the coin count from AdHelper.
		pointsText.setText(String.format(pointsFormat, 58));
		setPoints(AdHelper.getCoins(context));
		
		installReceiver = new DownloadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppUtil.getDownloadAction(context));
		filter.addAction(AppUtil.getStatusAction(context));
		filter.addAction(AppUtil.getExchangeAction(context));
		// The receiver is registered on the context and holds this view. It stays registered until
		// unregisterInstallReceiver is called.
		context.registerReceiver(installReceiver, filter);
	}
	
	/**
	 * The field is cleared after unregistering, so later calls do nothing. Any exception from the
	 * unregister call is ignored.
	 */
	public void unregisterInstallReceiver(){
		try{
			if(installReceiver!=null){
				getContext().unregisterReceiver(installReceiver);
				installReceiver = null;
			}
		}catch(Exception ex){}
	}

	@Override
	public void onPageSelected(int position) {
		CheckableButton button = (CheckableButton)tabsByIndex.get(position);
		if(button!=null){
			suppressPageSelect = true;
			button.setChecked(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Wraps the bundle under the "data" extra of an intent built by AdHelper.buildServiceIntent,
	 * then starts the service. RecommendClickListener fills the bundle with "what" and "obj" keys.
	 */
	public void sendServiceCommand(Bundle bundle){
		Context context = getContext();
		Intent intent = AdHelper.buildServiceIntent(context, -1);
		intent.putExtra("data", bundle);
		context.startService(intent);
	}
	
	/**
	 * 设置子tab的item点击事件
	 * 
	 * @param listener
	 */
	public void setItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 设置数据项
	 * @param data
	 */
	protected void setItems(ArrayList data){
		items = data;
		int count = items.size();
		Context context = getContext();
		// Every tab has weight 1, so spare width is split equally among them. Each tab after the
		// first gets a 1dp left gap, and all tabs are 41dp tall.
		int space = AppUtil.dpToPx(context, 1.0f);
		int height = AppUtil.dpToPx(context, 41.0f);
		CheckableButton button = null; 
		IntStringPair pair = null;  
		LinearLayout.LayoutParams params = null;
		
		tabsByIndex.clear();
		for(int i = 0; i < count; i++){
			pair = (IntStringPair)items.get(i);
			button = new CheckableButton(context, false);
			// The tab's index is used as the page number on check.
			button.index = i;
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height, 1);
			if(i>0)
				params.leftMargin = space;
			button.setLayoutParams(params);
			button.setText(pair.name);
			button.setTextSize(18);
			button.setTextColor(0xff4d4d4d);
			tabBar.addView(button);
			
			// tabsByIndex maps a page position back to its tab, for use in onPageSelected.
			tabsByIndex.put(i, button);
		}
		tabBar.updateTabs();
		// The adapter is created after the items are stored, so it sees the new list.
		viewPager.setAdapter(new PageAdapter(this));
		// Checking tab 0 picks the first category at start. With an empty list, no tab is checked.
		if(tabsByIndex.size() > 0){
			button = (CheckableButton)tabsByIndex.get(0);
			button.setChecked(true);
		}
	}
	
	/**
	 * 选中事件
	 */
	@Override
	public void onTabChecked(boolean isChecked, CheckableButton radioButton) {
		// The flag is cleared after every check event, whether or not it blocked the pager move,
		// so it suppresses only one echo.
		if (isChecked && !suppressPageSelect) {
			viewPager.setCurrentItem(radioButton.index);
		}
		suppressPageSelect = false;
	}

	/**
	 * 设置积分
	 */
	public void setPoints(int point) {
		// For example, 120 points fills the %s to give "当前积分:120  ...". The banner check is
		// repeated here, and this method only ever hides the remove-ads button, never shows it
		// again.
		pointsText.setText(String.format(pointsFormat, point));
		if(!AdHelper.canShowBanner(getContext())){
			removeAdsButton.setVisibility(View.GONE);
		}
	}
}
