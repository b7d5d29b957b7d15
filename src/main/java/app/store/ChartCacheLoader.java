package app.store;

import android.content.Context;

import app.prayer.times.PrayerRecord;

import com.galvolix.praytime.activities.ChartListSearchActivity;

import java.util.ArrayList;

public final class ChartCacheLoader implements Runnable {

    public final Context context;
    public final ChartCache.ChartListener listener;

    public ChartCacheLoader(Context context, ChartCache.ChartListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Runs off the UI thread when given to a Thread, so onChartListLoaded is called on that
        // worker thread.
        ArrayList<PrayerRecord> records = (ArrayList<PrayerRecord>)ChartFileReader.readFromFile(context, "charts.json");
        // No callback at all when nothing has been cached, so the listener only hears back when
        // records exist.
        if(records != null)
            listener.onChartListLoaded(records);
    }

}
