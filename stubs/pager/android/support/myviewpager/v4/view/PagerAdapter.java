// Stand-in: a thin layer over the support library's pager (com.google.android:support-v4:r7)
// under the short names that the code calls.
package android.support.myviewpager.v4.view;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
