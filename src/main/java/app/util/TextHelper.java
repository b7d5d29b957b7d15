/*
 * Small static helpers for building strings and for reaching the shared preferences store.
 */
package app.util;

import a.b.h.g.e1;

import app.store.AlarmHelper;
import app.store.AppPreferences;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

    /**
     * Calls AlarmHelper.getInstance and discards its result before returning the AppPreferences
     * singleton, which AlarmToggleListener uses to write settings.
     */
    public static AppPreferences getSettings() {
        AlarmHelper.getInstance();
        return AppPreferences.getInstance();
    }

    /**
     * Appends what q returns for the given object, then returns the builder's whole text, not just
     * the appended part.
     */
    public static String appendValue(e1 value, StringBuilder builder) {
        builder.append(value.q());
        return builder.toString();
    }

    public static String concat(String value1, String value2) {
        return value1 + value2;
    }

    /**
     * Appends the parser's position description and then value2, so the builder keeps both
     * additions.
     */
    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String value2) {
        builder.append(parser.getPositionDescription());
        builder.append(value2);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String value) {
        return new StringBuilder().append(value);
    }
}
