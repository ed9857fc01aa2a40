// Stand-in: a thin layer over the support library's pager (com.google.android:support-v4:r7)
// under the short names that the code calls. This is its page change listener.
package android.support.myviewpager.v4.view;

public interface bh {
	/** A page became selected. */
	void a(int position);

	/** The pager scrolled. */
	void a(int position, float offset, int offsetPixels);

	/** The scroll state changed. */
	void b(int state);
}
