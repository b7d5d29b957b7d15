/*
 * Parses the stored chart CSV into schedule rows on the day-time editor, then posts a UI task.
 * With a file it posts the list filler; with no file it ends the progress display with a no-chart
 * message.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.DayTimeEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prayer.times.PrayerSchedule;
import app.store.ChartFileReader;

public final class ChartLoadTask implements Runnable {
    public ChartLoadTask(DayTimeEditActivity dayTimeEditActivity) {
        this.activity = dayTimeEditActivity;
    }

    public final DayTimeEditActivity activity;

    @Override
    public final void run() {
        DayTimeEditActivity dayTimeEditActivity = this.activity;
        String content =(String) ChartFileReader.readFile(dayTimeEditActivity,"time.csv");
        if (content != null) {
            // The first line is kept as the header text, and each later line becomes one schedule;
            // e.g. a 385-line file gives 384 rows.
            List<String> localList  = Arrays.asList(content.split("\n"));

            dayTimeEditActivity.chartRows = new ArrayList<>(localList.size() - 1);
            dayTimeEditActivity.headerLine = localList.get(0).trim();
            for (int i = 1; i < localList.size(); i++) {
                String line = localList.get(i);

                PrayerSchedule schedule = new PrayerSchedule(line.trim());

                dayTimeEditActivity.chartRows.add(schedule);
            }
            // All rows are built before the populator is posted, because it reads chartRows on the
            // UI thread.
            dayTimeEditActivity.runOnUiThread(new DayTimeListPopulator(dayTimeEditActivity));
        } else {
            dayTimeEditActivity.runOnUiThread(new ProgressCompleteTask(dayTimeEditActivity,"No chart loaded please load a chart",null));
        }
    }


}
