package dorvetro;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.android.content.util.AppUtil;

import java.util.HashSet;

/**
 * Singleton in-memory cache of image drawables, keyed by their resource string.
 */
public class ImageCache {

    static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private static ImageCache instance;
    private LruCache memoryCache;
    private ImageCacheConfig config;
    HashSet reusableRefs;

    private ImageCache(ImageCacheConfig config) {
        applyConfig(config);
    }

    /**
     * Returns the size in bytes of a bitmap in a BitmapDrawable.
     *
     * @param value
     * @return size in bytes
     */
    public static int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();

        // Fall back to row bytes times height where the byte count is not available.
        return AppUtil.supportsByteCount() ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Returns the shared {@link ImageCache}, creating it on first use.
     *
     * @param cacheConfig the cache parameters used when the instance is created.
     * @return existing or new cache holder.
     */
    public static ImageCache getInstance(ImageCacheConfig cacheConfig) {
        // Only the first call's config is used; later configs are ignored, and this check is not
        // synchronized.
        if (instance == null) {
            instance = new ImageCache(cacheConfig);
        }
        return instance;
    }

    /**
     * Stores the cache parameters and creates the memory cache if it is enabled.
     *
     * @param cacheParams The cache parameters to use to initialize the cache
     */
    private void applyConfig(ImageCacheConfig cacheParams) {
        config = cacheParams;
        // With the memory cache disabled, memoryCache stays null and getCached and putCached do
        // nothing.
        if (config.memoryCacheEnabled) {
            // Where supported, keep soft references to evicted drawables.
            if (AppUtil.supportsBitmapReuse()) {
                // reusableRefs stays null when reuse is unsupported; BitmapLruCache checks the
                // same condition before adding to it.
                reusableRefs = new HashSet();
            }
            // The size limit is in the units of BitmapLruCache.sizeOf, which is kilobytes.
            memoryCache = new BitmapLruCache(this, config.memoryCacheSize);
        }
    }

    public Drawable getCached(String name) {
        if (memoryCache == null || name == null) {
            return null;
        }
        // A miss, a null name or a disabled cache all return null.
        return (Drawable) memoryCache.get(name);
    }

    public void putCached(String name, Drawable drawable) {
        if (name != null && drawable != null && memoryCache != null) {
            // The display count is raised before insertion so the drawable is counted while it is
            // held by the cache.
            if (RecyclableBitmapDrawable.class.isInstance(drawable)) {
                ((RecyclableBitmapDrawable) drawable).setInUse(true);
            }
            memoryCache.put(name, drawable);
        }
    }
}
