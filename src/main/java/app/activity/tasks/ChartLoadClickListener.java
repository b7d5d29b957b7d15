/*
 * When the user confirms a chart, this stores the chosen record as the selected chart and starts
 * downloading its time file. The loading dialog stays up and the search controls stay disabled
 * until ChartLoadCallback reports back. A record with no file path gets an error dialog instead,
 * and nothing is saved or downloaded.
 */
package app.activity.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.download.PageDownloader;
import app.store.AppPreferences;
import app.store.TimeCache;
import app.store.TimeDownloadCallback;
import app.prayer.times.PrayerRecord;

import com.galvolix.praytime.activities.ChartListSearchActivity;

import shared.common.util.broadcast.EventLogger;

import java.io.IOException;

public final class ChartLoadClickListener implements DialogInterface.OnClickListener {
   public final ChartListSearchActivity activity;
   public final PrayerRecord record;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      ChartListSearchActivity activity = this.activity;
      PrayerRecord record = this.record;
      // The remark serves as the chart's file path and is the only input the download uses.
      if (record.remark == null) {
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setMessage("Corrupted chart details no file path!").setCancelable(true);
         builder.create().show();
      } else {
         // Shows a loading dialog and disables the search box and download button;
         // ChartLoadCallback turns the buttons back on when the load ends.
         activity.runOnUiThread(new ProgressDialogShowTask(activity, "Loading.."));
         activity.runOnUiThread(new DisableButtonsRunnable(activity));
         Context context = activity.getApplicationContext();
         AppPreferences preferences = AppPreferences.getInstance();
         // A failure to serialize the record is only printed. The download still goes ahead, so
         // the chart can load without being stored as the selected one.
         try {
            preferences.putStringSetting(context, "selectedChart", EventLogger.serialize(record));
         } catch (IOException e) {
            e.printStackTrace();
         }
         TimeCache timeCache = TimeCache.getInstance();
         ChartLoadCallback callback = new ChartLoadCallback(activity, record);
         String path = record.remark;
         if (path != null) {
            // The downloader gets a TimeDownloadCallback that wraps the time cache, the context
            // and ChartLoadCallback. The meaning of the TRUE flag is defined by PageDownloader.
            new PageDownloader(new TimeDownloadCallback(timeCache, context, callback), Boolean.TRUE).execute(new String[]{path});
         }
      }
   }

   public ChartLoadClickListener(ChartListSearchActivity activity, PrayerRecord record) {
      this.activity = activity;
      this.record = record;
   }
}
