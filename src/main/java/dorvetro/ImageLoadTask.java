/*
 * Loads one image for one ImageView off the main thread. ImageLoader.display creates the task,
 * puts a PlaceholderDrawable that points to it in the view, and starts it with a url, a state, a
 * callback and a tag. The background step waits while the owner is paused, decodes through
 * owner.decodeDrawable and stores the result in the owner's cache. The result step then shows the
 * image, or owner.errorBitmap when nothing came back.
 */
package dorvetro;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends BackgroundTask {

    private Object tag;
    private ImageLoadCallback callback;

    /**
     * The target view, held weakly.
     */
    private final WeakReference viewRef;

    final ImageLoader owner;

    String url;

    public ImageLoadTask(ImageLoader owner, ImageView view) {
        this.owner = owner;
        viewRef = new WeakReference(view);
    }

    /**
     * Returns the target view if this task is still the one attached to it.
     */
    private ImageView getTargetView() {
        ImageView view = (ImageView) viewRef.get();

        // A view reused for another url holds another task's placeholder or a finished image, so
        // this returns null and stale results are dropped.
        if (this != ImageLoader.getTask(view))
            view = null;

        return view;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadImageInBackground(params);
    }

    protected void onImageLoaded(Drawable result) {
        // Cancelled or skipped results become null, so the view shows the error bitmap instead of
        // a late image.
        if (isCancelled() || owner.skipLoading)
            result = null;

        ImageView imageView = getTargetView();
        if (imageView != null) {
            if (result != null)
                owner.showImage(imageView, result);

            else
                imageView.setImageBitmap(owner.errorBitmap);

            if (callback != null) {
                // The callback runs only while the view is still this task's target, and it may
                // receive a null drawable.
                callback.onImageLoaded(tag, result);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onImageLoaded((Drawable) result);
    }

    protected void onLoadCancelled(Drawable result) {
        super.onCancelledWithResult(result);

        synchronized (owner.lock) {
            // Wakes tasks blocked in the paused wait in loadImageInBackground, so a cancelled task
            // can leave its loop.
            owner.lock.notifyAll();
        }
    }

    @Override
    protected void onCancelledWithResult(Object result) {
        onLoadCancelled((Drawable) result);
    }

    protected Drawable loadImageInBackground(Object[] params) {
        // params: url, initial state, callback, tag
        url = (String) params[0];
        int taskInitialState = (Integer) params[1];
        callback = (ImageLoadCallback) params[2];
        tag = params[3];

        Drawable drawable = null;

        // Wait here if work is paused and the task is not cancelled
        synchronized (owner.lock) {
            // Checking isCancelled lets a cancelled task stop waiting. An interrupt is ignored,
            // and the condition is checked again.
            while (owner.paused && !isCancelled()) {
                try {
                    owner.lock.wait();

                } catch (InterruptedException e) {
                }
            }
        }

        if (drawable == null && !isCancelled() && getTargetView() != null && !owner.skipLoading)
            drawable = owner.decodeDrawable(url);

        /**
         * We have the data, so hand it over to the cache.
         */
        if (drawable != null && owner.cache != null
                && taskInitialState != 3) {
            owner.cache.putCached(url, drawable);
        }

        return drawable;
    }
}
