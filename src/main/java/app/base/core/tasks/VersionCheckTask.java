package app.base.core.tasks;

import android.os.AsyncTask;

import app.download.DownloadCallback;
import app.download.PageDownloader;
import app.prayer.core.helpers.callbacks.MenuCallback;
import app.store.AppPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Reads the app's store page off the main thread and hands the version it lists to the callback.
 * The StoreUrl setting in PrayerTimeSettings replaces the store's address.
 */
public class VersionCheckTask implements DownloadCallback {
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    // The version follows the "Current Version" label of the page.
    public static final Pattern VERSION = Pattern.compile("Current Version.*?>\\s*(\\d+(?:\\.\\d+)+)\\s*<", Pattern.DOTALL);

    public final String packageName;
    public final MenuCallback callback;

    public VersionCheckTask(String packageName, MenuCallback callback) {
        this.packageName = packageName;
        this.callback = callback;
    }

    public void execute() {
        String store = AppPreferences.getInstance().getStringSetting(callback.getContext(), "StoreUrl");
        // StoreUrl is used as a prefix and the package name is always appended, so a custom
        // address must end where the id goes.
        String url = (store != null ? store : STORE_URL) + packageName;
        // Not on the serial executor, where a slow store would hold up the day's times.
        new PageDownloader(this, Boolean.TRUE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
    }

    @Override
    public void onJsonLoaded(JSONObject obj) {
    }

    @Override
    public void onTextLoaded(String text) {
        // A null page is matched as empty text, so a failed download reports null instead of
        // throwing.
        Matcher matcher = VERSION.matcher(text != null ? text : "");
        // group(1) is the dotted number. For example, "Current Version</div><span> 2.4.1 <" gives
        // "2.4.1". A number without any dot is not matched.
        callback.onVersionFound(matcher.find() ? matcher.group(1) : null);
    }
}
