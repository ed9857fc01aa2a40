package com.android.content.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.android.content.util.AppUtil;

/**
 * The download state of a wall row: one word on a rounded background of the state's own colour.
 */
public class StateBadgeView extends TextView {
	public static final int STATE_DOWNLOAD = 0;
	public static final int STATE_DOWNLOADING = 1;
	/**
	 * States index WORDS and COLORS; a value outside 0 to 5 throws on setState.
	 */
	public static final int STATE_INCOMPLETE = 2;
	/** The file is downloaded, the package not installed. */
	public static final int STATE_INSTALL = 3;
	/** The package is installed. */
	public static final int STATE_OPEN = 4;
	public static final int STATE_UPDATE = 5;

	// Indexed by state.
	private static final String[] WORDS = { "下载", "下载中", "继续", "安装", "打开", "更新" };
	private static final int[] COLORS = { 0xff51c000, 0xff2d8ee8, 0xffff9600, 0xff00a89a,
			0xff8a5cd6, 0xffe8453c };

	public StateBadgeView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void setState(int state) {
		setText(WORDS[state]);
		// A new background is built on every call.
		AppUtil.setBackground(this, new CornerDrawable(COLORS[state], Color.TRANSPARENT,
				AppUtil.dpToPx(getContext(), 2.33f)));
	}
}
