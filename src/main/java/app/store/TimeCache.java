/*
 * Looks up one day's prayer times in the cached time.csv text, which it reads through
 * ChartFileReader. Months sit at a fixed stride of 32 lines. One lazily created instance is handed
 * out by getInstance.
 */
package app.store;

import android.content.Context;

import app.prayer.times.PrayerSchedule;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeCache {
    public static volatile TimeCache instance;

    public interface TimeListener
    {

    }
    public TimeCache(){
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }
    public static TimeCache getInstance() {
        if (instance == null) {
            synchronized (TimeCache.class) {
                if (instance == null) {
                    instance = new TimeCache();
                }
            }
        }
        return instance;
    }

    public PrayerSchedule getTimeEntry(Date date, Context ctx)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // each month occupies 32 lines in the cached file
        int index = cal.get(Calendar.DAY_OF_MONTH) + (cal.get(Calendar.MONTH)*32);
        String cachedCsv = (String)ChartFileReader.readFromFile(ctx, "time.csv");
        if(cachedCsv != null) {
            List<String> lines = Arrays.asList(cachedCsv.split("\n"));
            if (lines.size() > index) {
                return new PrayerSchedule(lines.get(index).trim());
            }
        }
        // Reached when time.csv is absent or has too few lines for the index.
        return null;
    }
}
