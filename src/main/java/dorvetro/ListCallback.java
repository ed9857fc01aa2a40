package dorvetro;

import java.util.ArrayList;

/**
 * Hears the list of items that a fetch parsed.
 */
public interface ListCallback {
    /**
     * May run on the caller's thread or on another one; the fetchWallData tests expect both.
     */
    void onLoaded(ArrayList list);
}
