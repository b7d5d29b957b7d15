/*
 * Fills the chart adapter from chartRows, which hold 32 slots per month in calendar order. Each
 * month's first slot adds a header with the locale's month name, unless that row has hasExtended
 * set. It also recomputes the month length for the current year, so slots past the last day are
 * left out. When done it refreshes the list and closes the progress display.
 */
package app.activity.tasks;

import app.prayer.times.JsonRecord;
import app.prayer.times.PrayerSchedule;
import app.ui.adapters.DayTimeAdapter;
import com.galvolix.praytime.activities.LoadedChartActivity;

import java.text.DateFormatSymbols;
import java.util.Calendar;

// Organizes and loads schedule data grouped by month into the chart adapter
public final class ChartMonthsLoadTask implements Runnable {
    public final LoadedChartActivity activity;
    @Override
    public final void run() {
        LoadedChartActivity activity = this.activity;
        String[] months = new DateFormatSymbols().getMonths();
        Calendar calendar = Calendar.getInstance();
        JsonRecord jsonRecord = null;
        int daysInMonth = 32;
        for (int i = 0; i < activity.chartRows.size(); i++) {
            PrayerSchedule prayerSchedule = activity.chartRows.get(i);
            // The row index splits into month and day: i = 70 gives month 70 / 32 = 2 (March) and
            // slot 70 % 32 = 6.
            int dayIndex = i % 32;
            if (dayIndex == 0) {
                jsonRecord = new JsonRecord();
                int month = i / 32;
                jsonRecord.text = months[month];
                if (!prayerSchedule.hasExtended) {
                    DayTimeAdapter adapter = activity.adapter;
                    adapter.items.add(jsonRecord);
                    // Records where the header sits in items, so the adapter can treat that
                    // position as a header.
                    adapter.headerPositions.add(adapter.items.size() - 1);
                }

                daysInMonth = LoadedChartActivity.daysInMonth(month + 1, calendar.get(Calendar.YEAR));
            }

            // daysInMonth starts at 32 and is set at each month's first slot; for a 30-day month,
            // slots 30 and 31 are skipped.
            if (daysInMonth > dayIndex) {
                activity.adapter.items.add(prayerSchedule);
            }
        }

        activity.adapter.notifyDataSetChanged();
        activity.showMessage(null, null);
    }
    public ChartMonthsLoadTask(LoadedChartActivity activity) {
        this.activity = activity;
    }
}
