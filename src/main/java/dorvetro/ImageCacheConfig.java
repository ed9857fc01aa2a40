package dorvetro;

/**
 * Parameters of the {@link ImageCache}; sizes are in kilobytes.
 */
public class ImageCacheConfig {
    public boolean memoryCacheEnabled = true;
    public int memoryCacheSize;

    /**
     * Sets the memory cache size to a fraction of the maximum heap, e.g. 0.2f of 256 MB gives
     * about 52429 KB.
     */
    public void setMemoryCacheFraction(float fraction) {
        // maxMemory is in bytes. The product is worked out in float and rounded, not truncated, to
        // whole kilobytes.
        memoryCacheSize = Math.round(fraction * Runtime.getRuntime().maxMemory() / 1024);
    }
}
