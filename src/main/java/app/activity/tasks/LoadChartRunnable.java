package app.activity.tasks;

import app.store.ChartFileReader;
import app.prayer.times.PrayerSchedule;

import com.galvolix.praytime.activities.LoadedChartActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LoadChartRunnable implements Runnable {
   public final LoadedChartActivity activity;

   @Override
   public final void run() {
      LoadedChartActivity activity = this.activity;
      String content = (String) ChartFileReader.readFile(activity, "time.csv");
      if (content != null) {
         // With "a,b\nr1\nr2" this gives three lines and room for two rows; the first line is the
         // header and is never parsed. A file of only newlines gives no lines and no rows.
         List<String> lines = Arrays.asList(content.split("\n"));
         activity.chartRows = new ArrayList<>(Math.max(lines.size() - 1, 0));

         // the first line is the header row
         for (int index = 1; index < lines.size(); ++index) {
            PrayerSchedule schedule = new PrayerSchedule(lines.get(index).trim());
            activity.chartRows.add(schedule);
         }

         activity.runOnUiThread(new ChartMonthsLoadTask(activity));
      } else {
         // A null read means no chart file is stored, so the user is asked to load one.
         activity.runOnUiThread(new ProgressCompleteTask(activity, "No chart loaded please load a chart", null));
      }

   }

   public LoadChartRunnable(LoadedChartActivity activity) {
      this.activity = activity;
   }
}
