/*
 * Clears the chart screen's awaiting-header flag, wrapped as a Runnable so it can be posted to a
 * thread or handler.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.LoadedChartActivity;

public final class ResetFlagRunnable implements Runnable {
   public final LoadedChartActivity activity;

   @Override
   public final void run() {
      this.activity.awaitingHeader = false;
   }

   public ResetFlagRunnable(LoadedChartActivity activity) {
      this.activity = activity;
   }
}
