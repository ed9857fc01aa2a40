/*
 * Memory cache of drawables whose size is counted in kilobytes. When an entry leaves the cache, a
 * RecyclableBitmapDrawable has its in-use count lowered, and a plain drawable is kept as a soft
 * reference in the owner's reusableRefs where bitmap reuse is supported.
 */
package dorvetro;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.android.content.util.AppUtil;

import java.lang.ref.SoftReference;

class BitmapLruCache extends LruCache {
    final ImageCache owner;

    BitmapLruCache(ImageCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    protected int weigh(String key, Drawable drawable) {
        // Values must be BitmapDrawables for this cast to succeed. A 40,000-byte bitmap weighs 39,
        // and anything under 1024 bytes counts as 1, so no entry weighs zero.
        int diff = ImageCache.getBitmapSize((BitmapDrawable) drawable) / 1024;
        return diff == 0 ? 1 : diff;
    }

    protected void recycleEvicted(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        if (RecyclableBitmapDrawable.class.isInstance(oldValue)) {
            // The removed entry is a recycling drawable, so notify it
            // that it has been removed from the memory cache.
            ((RecyclableBitmapDrawable) oldValue).setInUse(false);
        } else {
            // The removed entry is a standard BitmapDrawable

            if (AppUtil.supportsBitmapReuse()) {
                // reusableRefs is non-null here because applyConfig creates it under the same
                // supportsBitmapReuse check.
                owner.reusableRefs.add(new SoftReference(oldValue));
            }
        }
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        // LruCache calls this on eviction and also when an entry is replaced or removed, so every
        // path out of the cache passes through recycleEvicted.
        recycleEvicted(evicted, (String) key, (Drawable) oldValue, (Drawable) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return weigh((String) key, (Drawable) value);
    }
}
