package app.prayer.core.helpers.callbacks;

import android.content.Context;

/**
 * Hears the version that the store lists for the app.
 */
public interface MenuCallback {
    /** The context whose settings name the store's address. */
    Context getContext();

    /** Called on the main thread with the store's version, or null when none was found. */
    void onVersionFound(String storeVersion);
}
