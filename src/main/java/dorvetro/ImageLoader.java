package dorvetro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.android.content.util.AppUtil;

/**
 * Loads images into {@link ImageView}s on a background task and keeps the
 * results in an in-memory {@link ImageCache}.
 */
public class ImageLoader {

    protected Resources resources;
    Bitmap errorBitmap;
    protected boolean paused = false;
    final Object lock = new Object();
    private static ImageLoader instance;
    private Context context;
    ImageCache cache;
    private ImageCacheConfig config;
    private boolean crossFade = true;
    boolean skipLoading = false;
    private Bitmap placeholder;


    protected ImageLoader(Context context) {
        this.context = context;
        resources = this.context.getResources();
        config = new ImageCacheConfig();
        config.setMemoryCacheFraction(0.2f);
        cache = ImageCache.getInstance(config);
    }

    /**
     * Returns the shared {@link ImageLoader}, resumed and with loading enabled.
     *
     * @param context
     * @return previous or new holder.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        // Lazily created under the class lock; the context of the first call is kept.
        if (instance == null)
            instance = new ImageLoader(context);

        // Every call resumes loading and re-enables it, even for an existing instance.
        instance.setPaused(false);
        instance.setSkipLoading(false);
        // Return the ImageLoader instance
        return instance;
    }

    /**
     * Returns null for a null view or when the view does not show a PlaceholderDrawable; the
     * placeholder holds its task weakly, so this can also be null.
     */
    static ImageLoadTask getTask(ImageView view) {
        Drawable drawable = view != null ? view.getDrawable() : null;

        if (drawable instanceof PlaceholderDrawable) {
            return ((PlaceholderDrawable) drawable).getTask();
        }
        return null;
    }

    /**
     * Apply a loaded drawable to the provided ImageView, cross-fading it in
     * when enabled. In general this should not be called directly.
     *
     * @param view
     * @param drawable
     */
    void showImage(ImageView view, Drawable drawable) {
        if (crossFade) {
            // Fades from transparent to the image; the background is set to the placeholder so it
            // shows beneath during the 200 ms fade.
            Drawable[] layers = new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    drawable,};
            TransitionDrawable transition = new TransitionDrawable(layers);

            AppUtil.setBackground(view, new BitmapDrawable(resources, placeholder));

            // Clearing first makes setImageDrawable treat the following drawable as a change.
            view.setImageDrawable(null);
            view.setImageDrawable(transition);
            transition.startTransition(200);
        } else {
            view.setImageDrawable(null);
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Tests whether we needs to reload the content for the provided
     * {@link ImageView}.
     *
     * @param resource (URL - String),
     *                  and can be value or reference.
     * @param view
     * @return true if the images associated with the view haven't been created
     * or have changed since we displayed them.
     */
    public static boolean needsReload(String resource, ImageView view) {

        // A view without a pending task always needs loading.
        boolean reload = true;
        ImageLoadTask oldTask = getTask(view);
        if (oldTask != null) {
            String oldResource = oldTask.url;
            // A task for a different resource is cancelled so its result never reaches this view.
            if (oldResource == null || !oldResource.equals(resource)) {
                oldTask.cancel(true);
            } else {
                reload = false;
            }
        }

        return reload;
    }

    Drawable decodeDrawable(String resource) {
        Drawable drawable = null;

        // Null or empty resources give a null drawable.
        if (resource != null && resource.length() != 0) {

            Bitmap bitmap = AppUtil.loadBitmap(context, resource,
                    -1);
            drawable = AppUtil.toDrawable(context, bitmap);
        }

        return drawable;
    }

    /**
     * Displays the current drawable
     *
     * @param resource (URL - String),
     *                 and can be value or reference.
     * @param view
     */
    public void display(Object data, String resource, ImageView view,
                        ImageLoadCallback c) {
        if (resource == null) {
            return;
        }

        Drawable drawable = null;

        if (cache != null) {
            drawable = cache.getCached(resource);
        }

        // A cache hit is shown synchronously and the callback runs on the caller's thread.
        if (drawable != null) {
            view.setImageDrawable(drawable);
            // Since we've already shown the image there's no reason to cancel
            // existing work
            if (c != null) {
                c.onImageLoaded(data, drawable);
            }
        } else if (needsReload(resource, view)) {

            ImageLoadTask loadTask = new ImageLoadTask(this, view);

            // Wrap the ImageLoadTask in a custom Drawable that can be queried
            // for
            // ImageLoadTask in #getTask()
            view.setImageDrawable(new PlaceholderDrawable(this, resources,
                    placeholder, loadTask));

            // params are url, initial state, callback, tag; state 3 would bypass caching.
            loadTask.executeOnExecutor(BackgroundTask.threadPool,
                    resource, 1, c, data);
        }
    }

    public void setSkipLoading(boolean skip) {
        skipLoading = skip;
        // Skipping also resumes, so paused tasks wake up and see skipLoading.
        setPaused(false);
    }

    public void setPaused(boolean pause) {
        synchronized (lock) {
            paused = pause;
            // Waiters in loadImageInBackground are released only on resume.
            if (!paused)
                lock.notifyAll();
        }
    }
}
