/*
 * Handles a downloaded prayer timetable and reports to a listener that must also be a
 * ChartLoadCallback; each report casts it, so a listener of another type throws
 * ClassCastException. Text is saved to time.csv, the file TimeCache reads, while JSON rows become
 * PrayerSchedule objects saved to time.json.
 */
package app.store;

import android.content.Context;

import app.activity.tasks.ChartLoadCallback;
import app.download.DownloadCallback;
import app.prayer.times.PrayerSchedule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeDownloadCallback implements DownloadCallback {

    public final Context context;
    public final TimeCache.TimeListener listener;

    public TimeDownloadCallback(TimeCache cache, Context context, TimeCache.TimeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onJsonLoaded(JSONObject obj)
    {
        if(obj == null) {
            ((ChartLoadCallback)this.listener).onTimeDetailsLoaded(null);
            return;
        }
        try {
            ArrayList<PrayerSchedule> records = new ArrayList<PrayerSchedule>();
            JSONArray rowsArray = obj.getJSONArray("rows");
            JSONArray colArray;
            for (int i=0; i < rowsArray.length(); i++)
            {
                colArray = rowsArray.getJSONObject(i).getJSONArray("c");
                if (colArray != null)
                {
                    PrayerSchedule record = new PrayerSchedule(colArray);
                    if(record.fajrHour < 1)
                        record.fajrHour = 1;
                    records.add(record);
                }
            }
            // When parsing succeeds the list is only saved, and an empty list is not written. The
            // listener is called only for a null object or a parse failure, both times with null.
            if(records.size()>0)
            {
                ChartFileReader.getInstance().saveToFile(this.context, records, "time.json");
            }
        } catch (JSONException e) {
            ((ChartLoadCallback)this.listener).onTimeDetailsLoaded(null);
            e.printStackTrace();
        }
    }

    @Override
    public void onTextLoaded(String result)
    {
        // Null or empty text is not written, so an existing time.csv stays. The listener still
        // receives the result in every case, null included.
        if (result!=null && result.length()>0)
        {
            ChartFileReader.getInstance().saveToFile(this.context, result, "time.csv");
        }
        ((ChartLoadCallback)this.listener).onTimeDetailsLoaded(result);
    }
}
