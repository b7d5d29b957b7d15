/*
 * Base for records built from a JSON array of objects, where each entry holds its value under a
 * key. readInt and readString fetch one field from the object at an index, and give 0 or null when
 * the entry or key is absent. A shared day/month/year date format parses dates for subclasses.
 */
package app.prayer.times;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecord implements Serializable {

    /**
     * One static instance is shared by every subclass that parses dates.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
    public String text;
    public String getText() { return text; }
    /**
     * Reads key "v" of the object at index. A missing index prints a stack trace, and a missing or
     * unconvertible key silently returns 0.
     */
    public int readInt(JSONArray array, int index) {
        JSONObject entry = null;
        try {
            entry = array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (entry != null) {
            try {
                return entry.getInt("v");
            } catch (JSONException e) {
            }
        }
        return 0;
    }

    /**
     * Same lookup as readInt, but the caller picks the key, and failures give null.
     */
    public String readString(JSONArray array, int index, String key) {
        JSONObject entry = null;
        try {
            entry = array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (entry != null) {
            try {
                return entry.getString(key);
            } catch (JSONException e) {
            }
        }
        return null;
    }
}
