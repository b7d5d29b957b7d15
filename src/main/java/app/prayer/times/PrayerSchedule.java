/*
 * Holds one day's schedule of times, with fajr kept as separate hour and minute fields. A
 * comma-separated line supplies one integer per field. The JSON form stores each later time as an
 * hour entry followed by a minute entry, which readMinutes turns into minutes of the day.
 * hasExtended marks records that carry sehar, iftar and two offsets. getTimeAt exposes the fields
 * after fajr by index, and getSettingTitle maps a setting position to a localized title.
 */
package app.prayer.times;

import android.content.Context;

import com.galvolix.praytime.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class PrayerSchedule  extends JsonRecord {
    public int fajrHour = 0;
    public int fajrMinute = 0;
    public int zuhrTime = 0;
    public int azrTime = 0;
    public int maghribTime = 0;
    public int ishaTime = 0;
    public int ishraqTime = 0;
    public int jumuaTime = 0;
    public int seharTime = 0;
    public int iftarTime = 0;
    public int offsetA = 0;
    public int offsetB = 0;

    public static final int DEFAULT = 0;
    public boolean hasExtended = false;

    /**
     * Columns are fajr hour, fajr minute, zuhr, azr, maghrib, isha and ishraq. Column 7 sets both
     * jumua and sehar, followed by iftar and the two offsets. More than 8 columns marks the record
     * as extended. A non-integer column is skipped and keeps 0, and columns past 10 are ignored.
     */
    public PrayerSchedule(String line) {
        String[] items = line.split(",");
        List<String> list = Arrays.asList(items);
        int len = list.size();
        this.hasExtended = (len > 8);
        for (int i = 0; i <len; i++) {
            try {
                int val = Integer.parseInt(list.get(i));
                switch (i) {
                    case 0: this.fajrHour = val;
                        break;
                    case 1: this.fajrMinute = val;
                        break;
                    case 2: this.zuhrTime = val;
                        break;
                    case 3: this.azrTime = val;
                        break;
                    case 4: this.maghribTime = val;
                        break;
                    case 5: this.ishaTime = val;
                        break;
                    case 6: this.ishraqTime = val;
                        break;
                    case 7: this.jumuaTime = val;
                        this.seharTime = val;
                        break;
                    case 8: this.iftarTime = val;
                        break;
                    case 9: this.offsetA = val;
                        break;
                    case 10: this.offsetB = val;
                }
            } catch (NumberFormatException e) {
                // no action
            }
        }
    }

    /**
     * Index 0 is zuhr, so both fajr fields and sehar are skipped. For example, index 6 returns
     * iftar. Indices out of range return 0.
     */
    public int getTimeAt(int index) {
        switch (index) {
            case 0: return this.zuhrTime;
            case 1: return this.azrTime;
            case 2: return this.maghribTime;
            case 3: return this.ishaTime;
            case 4: return this.ishraqTime;
            case 5: return this.jumuaTime;
            case 6: return this.iftarTime;
            case 7: return this.offsetA;
            case 8: return this.offsetB;
            default: return 0;
        }
    }

    /**
     * Entries come in hour/minute pairs starting at 2, so zuhr is entries 2 and 3, azr is 4 and 5,
     * and so on up to jumua at 12 and 13.
     */
    public PrayerSchedule(JSONArray array) {
        this.fajrHour = readInt(array, 0);
        this.fajrMinute = readInt(array, 1);
        this.zuhrTime = readMinutes(array, 2);
        this.azrTime = readMinutes(array, 4);
        this.maghribTime = readMinutes(array, 6);
        this.ishaTime = readMinutes(array, 8);
        this.ishraqTime = readMinutes(array, 10);
        this.jumuaTime = readMinutes(array, 12);
        // An array with entries past jumua's 12 and 13 counts as extended, and sehar reads entries
        // 12 and 13, the same ones as jumua.
        if (array.length() > 14) {
            // extended records carry further times
            this.seharTime = readMinutes(array, 12);
            // Offsets sit at entries 16 and 17 and at 18 and 19. An array of 15 to 19 entries
            // still counts as extended, and the absent entries are read as 0.
            this.iftarTime = readMinutes(array, 14);
            this.offsetA = readMinutes(array, 16);
            this.offsetB = readMinutes(array, 18);
            this.hasExtended = true;
        }
    }

    /**
     * Example: entries 5 and 30 give 5*60+30=330. A missing hour or minute counts as 0.
     */
    public int readMinutes(JSONArray array, int index) {
        int hour = readInt(array, index);
        int minute = readInt(array, index + 1);
        return hour * 60 + minute;
    }

    /**
     * Positions 0 to 8 map to titles, in an order that differs from getTimeAt, where index 4 is
     * ishraq. Position 5 picks ishraq or rise; showIshraq is unboxed there, so it must not be
     * null. Other positions return an empty string without using context.
     */
    public static String getSettingTitle(int position, Boolean showIshraq,
                                         Context context) {
        int resource;
        switch (position) {
            case 0: resource = R.string.setting_title_fajr;
                break;
            case 1: resource = R.string.setting_title_zuhr;
                break;
            case 2: resource = R.string.setting_title_azr;
                break;
            case 3: resource = R.string.setting_title_maghrib;
                break;
            case 4: resource = R.string.setting_title_isha;
                break;
            case 5: resource = showIshraq ? R.string.setting_title_ishraq
                        : R.string.setting_title_rise;
                break;
            case 6: resource = R.string.setting_title_jumua;
                break;
            case 7: resource = R.string.setting_title_sehar;
                break;
            case 8: resource = R.string.setting_title_iftar;
                break;
            default: return "";
        }
        return context.getString(resource);
    }
}
