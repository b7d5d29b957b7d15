package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;

public final class AzanRefreshRunnable implements Runnable {
   public final AzanReadTimeoutTimer timer;

   @Override
   public final void run() {
      // Asks the activity to sync again when the read-timeout timer fires.
      AzanSettingsActivity activity = this.timer.activity;
      int defaultValue = AzanSettingsActivity.DEFAULT_VALUE;
      activity.sendSyncRequest();
   }

   public AzanRefreshRunnable(AzanReadTimeoutTimer timer) {
      this.timer = timer;
   }
}
