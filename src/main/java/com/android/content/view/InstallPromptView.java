/*
 * Shows a dialog-like prompt for one app: a title, a large image, cancel and install buttons, and
 * a round close button overlapping the top-right corner. The host sets the callbacks and then
 * calls bind with a DownloadItem and a bitmap. onClick handles clicks from all five listening
 * views. Close and cancel only run the dismiss callback. The title, the image and the install
 * button open the bound item, then run the install callback or the dismiss callback depending on
 * autoInstall.
 */
package com.android.content.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.content.util.AppUtil;

import dorvetro.AdHelper;
import dorvetro.DownloadItem;

/**
 * 安装提示页
 */
@SuppressLint({"InlinedApi", "RtlHardcoded"})
public class InstallPromptView extends FrameLayout implements View.OnClickListener{

	private TextView titleView;
	private ImageView iconView;
	private Button installButton;
	private Button cancelButton;
	private ImageButton closeButton;
	// Set by bind. onClick reads its fields for any click on the title, image or install button,
	// so bind must come before those clicks.
	private DownloadItem item;
	private Runnable dismissCallback;
	private Runnable installCallback;
	// Chooses which callback runs after an item has been opened: installCallback when true,
	// dismissCallback when false.
	private boolean autoInstall;

	public InstallPromptView(Context context) {
		super(context);
		initViews(context);
	}

	// Returns a 1dp, half-transparent black rule that spans the full width of the content column.
	private View createDivider(Context context) {
		View divider = new View(context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.dpToPx(context, 1.0f)));
		divider.setBackgroundColor(0x80000000);
		return divider;
	}
	
	/**
	 * 初始化控件
	 * @param context
	 */
	private void initViews(Context context) {
		int closeBtnSize = AppUtil.dpToPx(context, 23.0f);
		setBackgroundColor(Color.TRANSPARENT);
		// metrics[0] becomes the width of the content column. AdHelper computes the array from the
		// context and the close button size.
		int[] metrics = AdHelper.getDialogSize(context, closeBtnSize);

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setBackgroundColor(0xffffffff);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams contentParams = new LayoutParams(metrics[0], LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		// Top and bottom margins are half the close button size, so the button pinned to the
		// frame's top-right corner sits half over the content's top edge. Example: closeBtnSize
		// 46px gives 23px margins.
		contentParams.topMargin = contentParams.bottomMargin = (int)(0.5f * closeBtnSize);
		contentLayout.setLayoutParams(contentParams);
		addView(contentLayout);
		
		titleView = new TextView(context);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The text appearance is applied first, so the explicit colour and the size of 16 set
		// below override its values.
		titleView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		titleView.setTextColor(0xff000000);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setText("告诉你一个最近很流行的应用!");
		titleView.setOnClickListener(this);
		int space = AppUtil.dpToPx(context, 8.0f);
		titleView.setPadding(space, space, space, space);
		titleView.setTextSize(16);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(titleView);
		
		View divider1 = createDivider(context);
		contentLayout.addView(divider1);
		
		iconView = new ImageView(context);
		iconView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		iconView.setBackgroundColor(Color.TRANSPARENT);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconView.setOnClickListener(this);
		contentLayout.addView(iconView);
		
		View divider2 = createDivider(context);
		contentLayout.addView(divider2);

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(btnLayout);
		
		cancelButton = new Button(context);
		// Cancel and install each have width 0 and weight 1, so they would split the row equally.
		// While cancel is GONE, install takes all the width not used by the divider.
		cancelButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		cancelButton.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setPadding(0, space, 0, space);
		cancelButton.setText("不了,谢谢");
		cancelButton.setTextColor(0xffa2a2a2); 
		cancelButton.setOnClickListener(this);
		cancelButton.setBackgroundColor(Color.TRANSPARENT);

		Drawable stateListDrawable = AppUtil.createSelector(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(0xffe8f2fe));
		AppUtil.setBackground(cancelButton, stateListDrawable);
		btnLayout.addView(cancelButton);
		
		// Cancel is hidden here, so only the divider and the install button show in the button
		// row.
		cancelButton.setVisibility(View.GONE);
		
		View itemDivider = new View(context);
		itemDivider.setBackgroundColor(0x80000000);
		itemDivider.setLayoutParams(new LayoutParams(AppUtil.dpToPx(context, 1.0f), LayoutParams.MATCH_PARENT));
		btnLayout.addView(itemDivider);
		
		installButton = new Button(context);
		installButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		installButton.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		installButton.setGravity(Gravity.CENTER);
		installButton.setPadding(0, space, 0, space);
		installButton.setText("立即安装");
		installButton.setTextColor(0xff2672e2); 
		installButton.setOnClickListener(this);
		installButton.setBackgroundColor(Color.TRANSPARENT);

		stateListDrawable = AppUtil.createSelector(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(0xffe8f2fe));
		AppUtil.setBackground(installButton, stateListDrawable);
		btnLayout.addView(installButton);
		
		closeButton = new ImageButton(context);
		// These are FrameLayout params because the button is added to the outer frame, not to the
		// content column; that is why it can overlap the content edge.
		closeButton.setLayoutParams(new FrameLayout.LayoutParams(closeBtnSize, closeBtnSize, Gravity.RIGHT | Gravity.TOP));
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		Drawable icon = new CrossDrawable(0xee5787b4, 0xeeffffff, Color.WHITE, AppUtil.dpToPx(context, 1.38f));
		AppUtil.setBackground(closeButton, icon);
		addView(closeButton);
		
		closeButton.setOnClickListener(this);
	}
	
	public void setDismissCallback(Runnable callback){
		this.dismissCallback = callback;
	}

	/**
	 * 绑定广告数据
	 * @param bmp
	 */
	public void bind(DownloadItem item, Bitmap bmp) {
		this.item = item;
		// A null or recycled bitmap is skipped, and the image view keeps whatever it showed
		// before.
		if (bmp != null && !bmp.isRecycled()) {
			iconView.setImageBitmap(bmp);
			
			//强制执行图片的重新布局
			requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view identity. Any listening view other than close and cancel
		// falls through to the open-item branch.
		if(v == closeButton){
			if(dismissCallback!=null){
				dismissCallback.run();
			}
		}else if(v == cancelButton){
			if(dismissCallback!=null){
				dismissCallback.run();
			}
		}else{
			// A non-empty package name opens the item through AppUtil.openItem. Otherwise the
			// item's url is opened instead.
			if(item.packageName!=null && item.packageName.length() > 0){
				AppUtil.openItem(getContext(), item, true);
			}else{
				AppUtil.openUrl(getContext(), item.url);
			}
			
			if(autoInstall){
				if(installCallback!=null){
					installCallback.run();
				}
			}else{
				if(dismissCallback!=null){
					dismissCallback.run();
				}
			}
		}
	}
}
