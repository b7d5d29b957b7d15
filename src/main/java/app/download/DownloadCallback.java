/*
 * Receives a download's result, parsed as a JSON object or as plain text.
 */
package app.download;

import org.json.JSONObject;

public interface DownloadCallback {
    void onJsonLoaded(JSONObject obj);
    void onTextLoaded(String text);
}
