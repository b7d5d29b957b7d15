/*
 * Reports the result of loading a chart's time details. It clears the screen's message, posts the
 * re-enabling of search and download to the UI thread, and shows a cancellable dialog that names
 * the chart.
 */
package app.activity.tasks;

import android.app.AlertDialog;

import app.store.TimeCache;
import app.prayer.times.PrayerRecord;

import com.galvolix.praytime.activities.ChartListSearchActivity;

public final class ChartLoadCallback implements TimeCache.TimeListener {
   public final ChartListSearchActivity activity;
   public final PrayerRecord record;

   public final void onTimeDetailsLoaded(String result) {
      ChartListSearchActivity activity = this.activity;
      PrayerRecord record = this.record;
      activity.showMessage(null, null);
      activity.runOnUiThread(new EnableButtonsRunnable(activity));
      String message = "Time details from " + record.name + "  loaded!";
      // A null result means loading failed, an empty result means no details were found, and
      // anything else counts as loaded; each case gets its own text built around the record's
      // name.
      if (result == null) {
         message = "Loading Failed! for " + record.name;
      } else if (result.length() < 1) {
         message = "No time details for " + record.name;
      }

      // The dialog is built and shown on the thread that calls this method, unlike the button
      // re-enabling, which is posted above.
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
      dialogBuilder.setMessage(message).setCancelable(true);
      dialogBuilder.create().show();
   }

   public ChartLoadCallback(ChartListSearchActivity activity, PrayerRecord record) {
      this.activity = activity;
      this.record = record;
   }
}
