/*
 * Fills the day-time editor's list from the parsed chart rows, which come in blocks of 32 per
 * month. It drops each block's rows past the month's length, then refreshes the list and clears
 * the progress message.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.DayTimeEditActivity;
import com.galvolix.praytime.activities.LoadedChartActivity;

import java.util.Calendar;

import app.prayer.times.PrayerSchedule;

public final class DayTimeListPopulator implements Runnable {
    public final DayTimeEditActivity activity;

    public DayTimeListPopulator(DayTimeEditActivity dayTimeEditActivity) {
        this.activity = dayTimeEditActivity;
    }

    @Override
    public final void run() {
        DayTimeEditActivity activity = this.activity;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int monthDays = 32;
        // the chart stores 32 rows per month; only the month's real days are shown
        for (int index = 0; index < activity.chartRows.size(); index++) {
            // At the start of each block it sets how many rows are real days: February always
            // keeps 29, and other months use the current year's length.
            if (index % 32 == 0) {
                int monthIndex = index / 32;
                if (monthIndex == 1) {
                    monthDays = 29;
                } else {
                    monthDays = LoadedChartActivity.daysInMonth(monthIndex + 1, year);
                }
            }
            // Example: index 60 is row 28 of block 1 (February) and is kept, while index 61 is row
            // 29, and 29 > 29 fails, so it is dropped.
            if (monthDays > index % 32) {
                PrayerSchedule prayerSchedule = activity.chartRows.get(index);
                activity.adapter.items.add(prayerSchedule);
            }
        }
        activity.adapter.notifyDataSetChanged();
        activity.showMessage(null,null);
    }
}
