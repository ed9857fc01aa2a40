package com.android.content.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.content.util.AppUtil;

/**
 * The update prompt: a title, the message and the buttons 立即更新 (runs updateListener) and 取消
 * (runs cancelListener).
 */
public class UpdateView extends LinearLayout {
	public Runnable updateListener;
	public Runnable cancelListener;

	public UpdateView(Context context, String message) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int padding = AppUtil.dpToPx(context, 18.0f);
		setPadding(padding, padding, padding, padding);

		TextView titleView = new TextView(context);
		titleView.setTextColor(0xff333333);
		titleView.setTextSize(19);
		titleView.setText("发现新版本");
		addView(titleView);

		TextView messageView = new TextView(context);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = messageParams.bottomMargin = padding;
		messageView.setLayoutParams(messageParams);
		messageView.setTextColor(0xff666666);
		messageView.setTextSize(15);
		messageView.setText(message);
		addView(messageView);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(HORIZONTAL);
		addView(buttonLayout);

		int height = AppUtil.dpToPx(context, 40.0f);
		int radius = AppUtil.dpToPx(context, 2.33f);
		Button updateButton = new Button(context);
		// Width 0 with weight 1 splits the row equally between the two buttons.
		updateButton.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
		AppUtil.setBackground(updateButton, new CornerDrawable(0xff51c000, Color.TRANSPARENT, radius));
		updateButton.setTextColor(Color.WHITE);
		updateButton.setText("立即更新");
		updateButton.setOnClickListener(new UpdateDismissListener(this));
		buttonLayout.addView(updateButton);

		Button cancelButton = new Button(context);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, height, 1);
		// The padding is reused as the gap between the buttons and as the message margins.
		cancelParams.leftMargin = padding;
		cancelButton.setLayoutParams(cancelParams);
		AppUtil.setBackground(cancelButton, new CornerDrawable(Color.WHITE, 0xffcccccc, radius));
		cancelButton.setTextColor(0xff4d4d4d);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new UpdateConfirmListener(this));
		buttonLayout.addView(cancelButton);
	}
}
