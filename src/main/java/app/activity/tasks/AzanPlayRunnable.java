/*
 * Sends a ping through the hardware commander, but only when the azan settings screen that owns
 * the receiver is flagged as using the new display.
 */
package app.activity.tasks;

import app.store.HardwareCommander;

import com.galvolix.praytime.activities.AzanSettingsActivity.DataReceiver;

public final class AzanPlayRunnable implements Runnable {
   public final DataReceiver receiver;

   @Override
   public final void run() {
      if (this.receiver.outer.isNewDisplay) {
         HardwareCommander.getInstance().sendPing();
      }

   }

   public AzanPlayRunnable(DataReceiver receiver) {
      this.receiver = receiver;
   }
}
