/*
 * Looks up the prayer times for one date in the time cache and hands the result to the menu screen
 * on its UI thread. A found schedule updates the shown times; a missing one runs MenuClearFlagTask
 * instead. The lookup itself runs on whatever thread calls run.
 */
package app.activity.tasks;

import app.store.TimeCache;
import app.prayer.times.PrayerSchedule;

import com.galvolix.praytime.activities.MenuActivity;

import java.util.Date;

public final class PrayerTimeLoadRunnable implements Runnable {
   public final MenuActivity activity;
   public final Date date;

   @Override
   public final void run() {
      MenuActivity activity = this.activity;
      Date date = this.date;
      PrayerSchedule schedule = TimeCache.getInstance().getTimeEntry(date, activity);
      if (schedule != null) {
         activity.runOnUiThread(new MenuTimesUpdater(activity, date, schedule));
      } else {
         activity.runOnUiThread(new MenuClearFlagTask(activity));
      }

   }

   public PrayerTimeLoadRunnable(MenuActivity activity, Date date) {
      this.activity = activity;
      this.date = date;
   }
}
