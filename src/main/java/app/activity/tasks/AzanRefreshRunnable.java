/*
 * Runs the sync request of the activity held by the given read-timeout timer.
 */
package app.activity.tasks;

public final class AzanRefreshRunnable implements Runnable {
   public final AzanReadTimeoutTimer timer;

   @Override
   public final void run() {
      this.timer.activity.sendSyncRequest();
   }

   public AzanRefreshRunnable(AzanReadTimeoutTimer timer) {
      this.timer = timer;
   }
}
