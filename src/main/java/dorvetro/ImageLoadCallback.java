package dorvetro;

import android.graphics.drawable.Drawable;

/**
 * Receives the result of an image load.
 */
public interface ImageLoadCallback {
    /**
     * drawable is null when the load failed or was cancelled.
     */
    void onImageLoaded(Object data, Drawable drawable);
}
