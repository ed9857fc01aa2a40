// Stand-in: a thin layer over the support library's pager (com.google.android:support-v4:r7)
// under the short names that the code calls.
package android.support.myviewpager.v4.view;

import android.content.Context;

public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	/** Sets the adapter. */
	public void a(PagerAdapter adapter) {
		setAdapter(adapter);
	}

	/** Sets the page change listener. */
	public void a(final bh listener) {
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				listener.a(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.a(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.b(state);
			}
		});
	}

	/** Sets the current page. */
	public void a(int item) {
		setCurrentItem(item);
	}

	/** Sets the off-screen page limit. */
	public void b(int limit) {
		setOffscreenPageLimit(limit);
	}
}
