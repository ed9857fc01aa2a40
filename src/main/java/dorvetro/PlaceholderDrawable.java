package dorvetro;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable that holds a {@link WeakReference} to the task loading
 * the image for its view.
 */
public class PlaceholderDrawable extends BitmapDrawable {

    /**
     * Weak so the drawable does not keep a finished or abandoned task alive.
     */
    private final WeakReference taskRef;
    final ImageLoader owner;

    public PlaceholderDrawable(ImageLoader owner, Resources res, Bitmap bitmap, ImageLoadTask task) {
        super(res, bitmap);
        this.owner = owner;
        taskRef = new WeakReference(task);
    }

    @SuppressWarnings("unchecked")
    public ImageLoadTask getTask() {
        return (ImageLoadTask) taskRef.get();
    }
}
