package dorvetro;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclableBitmapDrawable extends BitmapDrawable {
    // Reference counters; the bitmap may only be recycled once both have
    // dropped to zero and recycling was requested
    private int displayRefs = 0;
    private boolean recycleWhenUnused;
    private int cacheRefs = 0;

    /**
     * Creates drawable.
     *
     * @param res    the resources
     * @param bitmap the bitmap
     */
    public RecyclableBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Recycles the bitmap once it is no longer referenced and recycling was
     * requested.
     */
    private synchronized void recycleIfUnused() {
        // The bitmap is recycled only when both counters are zero or below, recycleWhenUnused is
        // set and the bitmap is still valid.
        if (displayRefs <= 0 && cacheRefs <= 0 && recycleWhenUnused
                && isBitmapValid()) {
            getBitmap().recycle();
        }
    }

    /**
     * Return true if the bitmap in the cache can be used for display.
     */
    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                displayRefs++;
            } else {
                // Counts can go negative if release calls outnumber acquires; the check uses <= 0.
                displayRefs--;
            }
        }
        // Check to see if recycle() can be called
        recycleIfUnused();
    }
}
