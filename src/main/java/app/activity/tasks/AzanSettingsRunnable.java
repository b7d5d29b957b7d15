/*
 * Triggers a sync request on the azan settings screen that owns the given data receiver, wrapped
 * as a Runnable.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity.DataReceiver;

public final class AzanSettingsRunnable implements Runnable {
   public final DataReceiver receiver;

   @Override
   public final void run() {
      this.receiver.outer.sendSyncRequest();
   }

   public AzanSettingsRunnable(DataReceiver receiver) {
      this.receiver = receiver;
   }
}
