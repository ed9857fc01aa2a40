/*
 * Builds one list row for a recommended app: a bordered icon on the left, a title block in the
 * middle and a badge column on the right. All child views are created once in the constructor.
 * They are exposed through protected fields so that subclasses in the package can fill in real
 * data after construction. The sizes below are read only while the views are built. hidePoints is
 * the only public method; it removes the points label from the layout.
 */
package com.android.content.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.content.util.AppUtil;

public class AppItemView extends LinearLayout {

	// 应用图标
	protected ImageView iconView;

	// 应用标题
	protected TextView titleView;

	// 标题下的副标题
	protected TextView subtitleView;
	
	// 多少人下载
	protected TextView downloadCountView;

	// 状态图标
	protected StateBadgeView stateBadge;

	// 图标下的积分数
	protected TextView pointsView;

	/**
	 * Sizes are in dp and are turned into pixels by AppUtil.dpToPx inside initViews; the two text
	 * sizes are passed to setTextSize, which treats them as sp. They are read only during
	 * construction, so changing them afterwards has no effect on a built row.
	 */
	private int iconSize = 48;
	private int titleTextSize = 16;
	private int smallTextSize = 12;
	private int badgeWidth = 43;
	private int badgeHeight = 28;
	private int margin = 6;

	public AppItemView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	@SuppressLint("RtlHardcoded")
	private void initViews(Context context) {
		// The row lays out its three parts left to right (icon box, title block, badge column) and
		// centres each one vertically.
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout iconLayout = new LinearLayout(context);
		LayoutParams iconLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// marginPx is computed once and reused for the badge column's margins further down.
		int marginPx = AppUtil.dpToPx(context, margin);
		iconLayoutParams.leftMargin = marginPx;
		iconLayoutParams.topMargin = marginPx;
		iconLayoutParams.bottomMargin = marginPx;
		iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		iconLayout.setLayoutParams(iconLayoutParams);
		// Draws a 1.38dp grey stroke around a transparent box. The 3dp margins given to the icon
		// below keep the image clear of that stroke.
		AppUtil.setBackground(iconLayout, new BorderDrawable(Color.TRANSPARENT, 0xffe6e6e6, AppUtil.dpToPx(context, 1.38f)));
		addView(iconLayout);

		// 图标
		iconView = new ImageView(context);
		int iconSizePx = AppUtil.dpToPx(context, iconSize);
		int iconSpaceSize = AppUtil.dpToPx(context, 3.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				iconSizePx, iconSizePx);
		params.setMargins(iconSpaceSize, iconSpaceSize, iconSpaceSize,
				iconSpaceSize);
		iconView.setLayoutParams(params);
		iconLayout.addView(iconView);

		// 标题和内容
		LinearLayout titleLayout = new LinearLayout(context);
		// Width 0 with weight 1 gives the title block all the horizontal space left after the icon
		// box and badge column. A long title is therefore squeezed instead of pushing the badge
		// off the row.
		LayoutParams titleLayoutParams = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		titleLayoutParams.leftMargin = titleLayoutParams.rightMargin = AppUtil
				.dpToPx(context, margin);
		titleLayoutParams.gravity = Gravity.CENTER;
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setOrientation(VERTICAL);
		addView(titleLayout);

		LinearLayout titleRow = new LinearLayout(context);
		LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleRowParams.bottomMargin = AppUtil.dpToPx(context, 8.0f);
		titleRow.setLayoutParams(titleRowParams);
		titleRow.setOrientation(HORIZONTAL);
		titleLayout.addView(titleRow);

		// 标题
		titleView = new TextView(context);
		// The same zero-width, weight-1 rule inside titleRow lets the title shrink, so the
		// download count keeps its wrapped width at the right end.
		titleView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));
		titleView.setTextColor(0xff4d4d4d);
		titleView.setTextSize(titleTextSize);
		titleView.setSingleLine(true);
		titleView.setText("精品应用");
		titleRow.addView(titleView);
		
		// 下载数
		downloadCountView = new TextView(context);
		LinearLayout.LayoutParams packParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		packParams.leftMargin = AppUtil.dpToPx(context, margin);
		packParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		downloadCountView.setLayoutParams(packParams);
		downloadCountView.setTextColor(0xff999999);
		downloadCountView.setTextSize(smallTextSize);
		// The initial count text is produced by AppUtil.formatCount.
		downloadCountView.setText(AppUtil.formatCount(8888L));
		titleRow.addView(downloadCountView);

		// 内容
		subtitleView = new TextView(context);
		subtitleView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		subtitleView.setSingleLine(true);
		subtitleView.setTextColor(0xff999999);
		subtitleView.setTextSize(smallTextSize);
		subtitleView.setText("有多精品");
		titleLayout.addView(subtitleView);

		// 状态图标
		LinearLayout stateButtons = new LinearLayout(context);
		LayoutParams buttonLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The badge column gets the same margin on all four sides as the icon box.
		buttonLayoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
		stateButtons.setLayoutParams(buttonLayoutParams);
		stateButtons.setOrientation(VERTICAL);
		stateButtons.setGravity(Gravity.CENTER);
		addView(stateButtons);

		// 状态图标
		stateBadge = new StateBadgeView(context);
		LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
				AppUtil.dpToPx(context, badgeWidth), AppUtil.dpToPx(context, badgeHeight));
		badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
		badgeParams.bottomMargin = AppUtil.dpToPx(context, 6.0f);
		stateBadge.setLayoutParams(badgeParams);
		stateBadge.setTextColor(Color.WHITE);
		stateBadge.setTextSize(smallTextSize);
		stateButtons.addView(stateBadge);

		// 积分数
		pointsView = new TextView(context);
		pointsView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		pointsView.setTextColor(0xff999999);
		pointsView.setTextSize(smallTextSize);
		pointsView.setText("+3积分");
		stateButtons.addView(pointsView);
	}

	/**
	 * 隐藏积分
	 */
	public void hidePoints() {
		// GONE rather than INVISIBLE, so the label takes no space and the vertically centred
		// column re-centres the badge alone.
		pointsView.setVisibility(View.GONE);
	}
}
