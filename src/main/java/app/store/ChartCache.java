/*
 * Holds the chart-list listener type and recovers the selected chart. That chart is kept as a
 * serialized string under the selectedChart preference and is turned back into a PrayerRecord by
 * EventLogger.deserialize. One lazily created instance is handed out by getInstance.
 */
package app.store;

import android.content.Context;

import app.prayer.times.PrayerRecord;

import shared.common.util.broadcast.EventLogger;

import java.io.IOException;
import java.util.ArrayList;

public class ChartCache {

    /**
     * Volatile is needed for the double-checked locking in getInstance.
     */
    public static volatile ChartCache instance;

    public interface ChartListener
    {
        void onChartListLoaded(ArrayList<PrayerRecord> records);
    }

    /**
     * Returns null both when nothing is stored and when deserialization fails, so a caller cannot
     * tell these two cases apart.
     */
    public PrayerRecord getSelectedChart(Context ctx) {
        PrayerRecord chart = null;
        String storedChart = AppPreferences.getInstance().getStringSetting(ctx, "selectedChart");
        if(storedChart != null) {
            try {
                chart = (PrayerRecord) EventLogger.deserialize(storedChart);
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return chart;
    }

    public ChartCache(){
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static ChartCache getInstance() {
        if (instance == null) {
            synchronized (ChartCache.class) {
                if (instance == null) {
                    instance = new ChartCache();
                }
            }
        }
        return instance;
    }
}
