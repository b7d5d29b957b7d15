/*
 * Turns a downloaded chart list into PrayerRecord objects. The source is either a JSON table,
 * whose rows array holds entries with a c column array, or newline-separated text whose first line
 * is a header. The list goes to the ChartListener first and, when it is not empty, is then written
 * to charts.json through ChartFileReader. A null download reaches the listener as null.
 */
package app.store;

import android.content.Context;

import app.download.DownloadCallback;
import app.prayer.times.PrayerRecord;

import com.galvolix.praytime.activities.ChartListSearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartDownloadCallback implements DownloadCallback {

    public final ChartCache.ChartListener listener;
    public final Context context;
    public ChartDownloadCallback(ChartCache cache, ChartCache.ChartListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onJsonLoaded(JSONObject obj)
    {
        if(obj == null) {
            this.listener.onChartListLoaded(null);
            return;
        }
        try {
            ArrayList<PrayerRecord> records = new ArrayList<PrayerRecord>();
            JSONArray rowsArray = obj.getJSONArray("rows");
            JSONArray colArray;
            for (int i=0; i < rowsArray.length(); i++)
            {
                colArray = rowsArray.getJSONObject(i).getJSONArray("c");
                PrayerRecord record = new PrayerRecord(colArray);
                // Rows whose record ends up with no name are dropped, and the rest of the list is
                // still built.
                if(record.name != null)
                    records.add(record);
            }

            // An empty list still reaches the listener but is not saved, so an earlier charts.json
            // stays in place.
            this.listener.onChartListLoaded(records);
            if(records.size()>0)
            {
                ChartFileReader.getInstance().saveToFile(this.context, records, "charts.json");
            }
        } catch (JSONException e) {
            // A missing rows or c key stops the whole parse, so records built before it are
            // discarded and the listener gets null.
            this.listener.onChartListLoaded(null);
            e.printStackTrace();
        }
    }

    @Override
    public void onTextLoaded(String result)
    {
        if(result == null) {
            this.listener.onChartListLoaded(null);
            return;
        }
        List<String> lines = Arrays.asList(result.split("\n"));
        // Capacity is lines minus one to leave out the header; text of only newlines splits into
        // no elements at all, so it is kept from going negative.
        ArrayList<PrayerRecord> records = new ArrayList<PrayerRecord>(Math.max(lines.size()-1, 0));
        // the first line is the header row
        for (int i=1; i < lines.size(); i++)
        {
            final String line = lines.get(i).trim();
            final PrayerRecord record = new PrayerRecord(line);
            if(record.name != null && record.name.length() > 0)
                records.add(record);
        }
        this.listener.onChartListLoaded(records);
        if(records.size()>0)
        {
            ChartFileReader.getInstance().saveToFile(this.context, records, "charts.json");
        }
    }
}
