/*
 * Builds an ad-removal prompt entirely in code: a title row with an icon, a message, a row of
 * three buttons and a line showing the points balance. The constructor builds the view tree, shows
 * the coin count from AdHelper, then applies mode 0. Mode 0 sets each button's look and label and
 * fills the message from the cost and day count in PrefsReader. All three buttons share this view
 * as click listener. onClick tells them apart by identity and opens the ad wall, removes the
 * banner or finishes the hosting Activity, then asks AdHelper to refresh points.
 */
package com.android.content.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.content.util.AppUtil;
import com.android.content.util.PrefsReader;
import dorvetro.AdHelper;

/**
 * Root layout of the prompt; it must be built through the constructor, because buildLayout creates
 * every child view that setMode and onClick later touch.
 */
public class AdRemovalView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Button height in dp; buildLayout converts it to pixels into a local of the same name, so
	 * this field is only read once.
	 */
	final private int buttonHeight = 43;
	/**
	 * Only value 0 has behaviour; setMode turns any other value into 0, so after any setMode call
	 * this field is always 0.
	 */
	private int mode; // 0 = remove
	private TextView messageView;
	private StateTextView primaryButton;
	private StateTextView secondaryButton;
	private StateTextView cancelButton;
	private TextView balanceView;
	/**
	 * Gets the coin count as its only argument; showBalance fills it.
	 */
	private String balanceFormat = "您的当前积分:%s";
	/**
	 * Takes the coin cost as %1$s and the day count as %2$s; setMode uses it when the stored day
	 * count is not zero.
	 */
	private String needMorePointsFormat = "仅需%1$s积分即可去除广告%2$s天,试用免费精品应用获取积分!";
	/**
	 * Takes only the coin cost; setMode uses it when the stored day count is zero.
	 */
	private String removeAdForeverFormat = "仅需%1$s积分即可永久去除广告,试用免费精品应用获取积分!";
	/**
	 * The three columns have layout weights 1, 1.5 and 1, so the middle column gets 1.5/3.5 of the
	 * width left after margins. For example, 350 px leaves 100, 150 and 100 px.
	 */
	private FrameLayout firstColumn;
	private FrameLayout secondColumn;
	private FrameLayout thirdColumn;
	/**
	 * Passed to AdHelper.removeBanner when the user has enough coins.
	 */
	private DialogInterface.OnDismissListener dismissListener;

	public AdRemovalView(Context context) {
		super(context);
		buildLayout(context);
	}

	/**
	 * Creates a vertical stack: title row, message, button row, balance line. It then fills the
	 * balance and applies the mode; those two calls come last because they need messageView,
	 * balanceView and the buttons to exist.
	 */
	@SuppressLint("RtlHardcoded")
	private void buildLayout(Context context) {
		// Shadows the dp field with its pixel value, so all three buttons get the same pixel
		// height.
		final int buttonHeight = AppUtil.dpToPx(context, this.buttonHeight);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Background of the whole card, drawn with a border about 1.38 dp thick.
		AppUtil.setBackground(
				linearLayout,
				new BorderDrawable(0xfff5f5f5, Color.WHITE, AppUtil.dpToPx(
						context, 1.38f)));

		// The four drawables below are shared by all three buttons; StateTextView wraps them in
		// state lists for its state 0 and state 1 looks.
		BorderDrawable normalBackground = new BorderDrawable(
				Color.TRANSPARENT, 0xff51c000, AppUtil.dpToPx(context,
						1.38f));
		BorderDrawable selectedBackground = new BorderDrawable(
				Color.TRANSPARENT, 0xffff9600, AppUtil.dpToPx(context,
						1.38f));

		// The semi-transparent versions are the pressed or focused backgrounds of each look.
		ColorDrawable normalHighlighedBackground = new ColorDrawable(
				0xb051c000);
		ColorDrawable selectedHighlighedBackground = new ColorDrawable(
				0xb0ff9600);

		FrameLayout titleLayout = new FrameLayout(context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AppUtil.dpToPx(context, 53));
		titleLayout.setLayoutParams(titleParams);
		titleLayout.setBackgroundColor(0xfff9f9f9);

		ImageView iconView = new ImageView(context);
		final int iconView_size = AppUtil.dpToPx(context, 33);
		final FrameLayout.LayoutParams iconViewLayoutParams = new FrameLayout.LayoutParams(
				iconView_size, iconView_size);
		// The same margin on both sides keeps the icon clear of the card edge and of the title
		// text.
		iconViewLayoutParams.leftMargin = iconViewLayoutParams.rightMargin = AppUtil
				.dpToPx(context, 23);
		iconViewLayoutParams.gravity = Gravity.LEFT
				| Gravity.CENTER_VERTICAL;
		iconView.setLayoutParams(iconViewLayoutParams);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconView.setImageDrawable(new RobotDrawable(0xffb9bcc0,
				iconView_size / 2.0f));
		TextView titleView = new TextView(context);
		final FrameLayout.LayoutParams titleView_layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		titleView_layoutParams.gravity = Gravity.CENTER;
		titleView.setLayoutParams(titleView_layoutParams);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleView.setTextColor(0xff666666);
		titleView.setTextSize(19);
		titleView.setText("温馨提示");
		titleLayout.addView(iconView);
		titleLayout.addView(titleView);

		linearLayout.addView(titleLayout);

		messageView = new TextView(context);

		// Zero height with weight 1 lets the message take whatever vertical space the title,
		// buttons and balance leave, but never less than the 56 dp minimum set below.
		LinearLayout.LayoutParams messageView_LayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f);

		final int marginH = AppUtil.dpToPx(context, 18);
		final int marginV = AppUtil.dpToPx(context, 23);
		messageView_LayoutParams.setMargins(marginH, marginV, marginH, marginV);

		messageView.setLayoutParams(messageView_LayoutParams);
		messageView.setMinimumHeight(AppUtil.dpToPx(context, 56));
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(0xff666666);
		messageView.setLineSpacing(AppUtil.dpToPx(context, 3), 1.3f);
		linearLayout.addView(messageView);

		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.leftMargin = buttonParams.rightMargin = AppUtil.dpToPx(
				context, 6);
		buttonLayout.setLayoutParams(buttonParams);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		firstColumn = new FrameLayout(context);
		LinearLayout.LayoutParams col_LayoutParams_1 = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		col_LayoutParams_1.leftMargin = AppUtil.dpToPx(context, 6);
		firstColumn.setLayoutParams(col_LayoutParams_1);

		primaryButton = new StateTextView(context, normalBackground,
				selectedBackground, normalHighlighedBackground,
				selectedHighlighedBackground);
		FrameLayout.LayoutParams primaryButton_LayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, buttonHeight, Gravity.CENTER);

		// The 1.5 dp side margin and 6 dp vertical padding are reused for the secondary and cancel
		// buttons so all three match.
		final int primaryButtonWidthMargin = AppUtil.dpToPx(context, 1.5f);
		primaryButton_LayoutParams.leftMargin = primaryButtonWidthMargin;
		primaryButton_LayoutParams.rightMargin = primaryButtonWidthMargin;
		primaryButton.setLayoutParams(primaryButton_LayoutParams);
		final int primaryButtonPadding = AppUtil.dpToPx(context, 6);
		primaryButton.setPadding(0, primaryButtonPadding, 0,
				primaryButtonPadding);

		firstColumn.addView(primaryButton);
		primaryButton.setMaxWidth(AppUtil.dpToPx(context, 38));

		secondColumn = new FrameLayout(context);
		LinearLayout.LayoutParams col_LayoutParams_2 = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.5f);
		col_LayoutParams_2.leftMargin = AppUtil.dpToPx(context, 6);
		secondColumn.setLayoutParams(col_LayoutParams_2);

		secondaryButton = new StateTextView(context, normalBackground,
				selectedBackground, normalHighlighedBackground,
				selectedHighlighedBackground);
		FrameLayout.LayoutParams secondaryButton_LayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, buttonHeight, Gravity.CENTER);
		secondaryButton_LayoutParams.leftMargin = primaryButtonWidthMargin;
		secondaryButton_LayoutParams.rightMargin = primaryButtonWidthMargin;
		secondaryButton_LayoutParams.gravity = Gravity.CENTER;
		secondaryButton.setLayoutParams(secondaryButton_LayoutParams);
		secondaryButton.setPadding(0, primaryButtonPadding, 0,
				primaryButtonPadding);

		secondColumn.addView(secondaryButton);
		secondaryButton.setMaxWidth(AppUtil.dpToPx(context, 38));

		thirdColumn = new FrameLayout(context);
		LinearLayout.LayoutParams col_LayoutParams_3 = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		col_LayoutParams_3.leftMargin = AppUtil.dpToPx(context, 6);
		col_LayoutParams_3.rightMargin = AppUtil.dpToPx(context, 6);
		thirdColumn.setLayoutParams(col_LayoutParams_3);

		cancelButton = new StateTextView(context, normalBackground,
				selectedBackground, normalHighlighedBackground,
				selectedHighlighedBackground);
		final FrameLayout.LayoutParams cancelButton_LayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, buttonHeight, Gravity.CENTER);
		cancelButton_LayoutParams.leftMargin = primaryButtonWidthMargin;
		cancelButton_LayoutParams.rightMargin = primaryButtonWidthMargin;
		cancelButton_LayoutParams.gravity = Gravity.CENTER;
		cancelButton.setLayoutParams(cancelButton_LayoutParams);
		cancelButton.setPadding(0, primaryButtonPadding, 0,
				primaryButtonPadding);

		thirdColumn.addView(cancelButton);
		cancelButton.setMaxWidth(AppUtil.dpToPx(context, 38));

		// The columns are added in order, so the primary button is leftmost and cancel is
		// rightmost.
		buttonLayout.addView(firstColumn);
		buttonLayout.addView(secondColumn);
		buttonLayout.addView(thirdColumn);
		// One listener for all three buttons; onClick compares the clicked view against these
		// fields.
		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		linearLayout.addView(buttonLayout);
		// The balance line sits below the buttons, left-aligned with a 23 dp indent.
		balanceView = new TextView(context);
		final LinearLayout.LayoutParams balanceView_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final int padding = AppUtil.dpToPx(context, 23);
		balanceView_layoutParams.topMargin = balanceView_layoutParams.bottomMargin = AppUtil
				.dpToPx(context, 11);
		balanceView_layoutParams.leftMargin = padding;
		balanceView.setLayoutParams(balanceView_layoutParams);
		balanceView.setTextAppearance(context,
				android.R.style.TextAppearance_Small);
		balanceView.setTextColor(0xff666666);
		linearLayout.addView(balanceView);
		this.addView(linearLayout);
		// The balance is read once here; nothing in this class updates it afterwards.
		showBalance(AdHelper.getCoins(context));
		// mode still holds its default 0 at this point, so this applies the remove-ad texts and
		// looks.
		setMode(mode);
	}

	/**
	 * Formats the count into balanceFormat; for example 120 becomes the balance text with "120" in
	 * place of %s.
	 */
	private void showBalance(int points) {
		balanceView.setText(String.format(balanceFormat, points));
	}

	/**
	 * Sets visibility, the look through StateTextView states, the label and the message for the
	 * given mode.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case 0: // remove ad
			primaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);

			// The primary and cancel buttons use state 1 (selected look) and the middle button
			// uses state 0 (normal look).
			primaryButton.setState(1);
			secondaryButton.setState(0);
			cancelButton.setState(1);
			primaryButton.setText("去广告");
			secondaryButton.setText("免费获取积分");
			cancelButton.setText("取消");

			Context context = getContext();
			// A day count of 0 selects the permanent wording. Otherwise, for example, a cost of
			// 500 and 30 days fill needMorePointsFormat as 500 then 30.
			int days = PrefsReader.getRemoveDays(context);
			if (days == 0) {
				messageView.setText(String.format(removeAdForeverFormat,
						PrefsReader.getRemoveCoins(context)));
			} else
				messageView.setText(String.format(needMorePointsFormat,
						PrefsReader.getRemoveCoins(context), days));

			break;
		// Any unknown mode falls back to mode 0 by calling setMode again, which also overwrites
		// the field.
		default:
			setMode(0);
			break;
		}
	}

	/**
	 * Acts only in mode 0. After any of the three buttons is handled, points are refreshed.
	 */
	@Override
	public void onClick(View v) {
		switch (mode) {
		case 0:
			Context ctx = getContext();
			if (v == primaryButton) {
				// With fewer coins than the removal cost, for example 300 against 500, it shows a
				// toast and opens the ad wall instead of removing the banner.
				if (AdHelper.getCoins(ctx) < PrefsReader.getRemoveCoins(ctx)) {
					AdHelper.showToast(ctx, "积分不足.");
					AdHelper.openAdWall(ctx, true, true);
				} else
					AdHelper.removeBanner(ctx, false, dismissListener);
			} else if (v == secondaryButton)
				AdHelper.openAdWall(ctx, true, true);
			else if (v == cancelButton) {
				// Cancel only closes something when this view's context is an Activity; otherwise
				// it does nothing beyond the points refresh.
				if (ctx instanceof Activity)
					((Activity) ctx).finish();
			}
			// Runs after every button in mode 0, including cancel.
			AdHelper.refreshPoints(ctx);
			break;
		default:
			break;
		}
	}
}
