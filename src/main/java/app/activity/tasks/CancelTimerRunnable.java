/*
 * Cancels the chart screen's countdown timer when it is flagged as cancelled, then clears both the
 * stopped and cancelled flags. When there is no timer, nothing changes, including the flags.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.LoadedChartActivity;

public final class CancelTimerRunnable implements Runnable {
   public final LoadedChartActivity activity;

   @Override
   public final void run() {
      LoadedChartActivity activity = this.activity;
      if (activity.countdownTimer != null) {
         if (activity.isCancelled) {
            activity.countdownTimer.cancel();
         }

         Boolean value = Boolean.valueOf(false);
         activity.isStopped = value;
         activity.isCancelled = value;
      }

   }

   public CancelTimerRunnable(LoadedChartActivity activity) {
      this.activity = activity;
   }
}
