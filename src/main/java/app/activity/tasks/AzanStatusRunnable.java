/*
 * Shows which kind of device the azan settings screen is working with, by calling its showMessage
 * with null as the first argument.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity.DataReceiver;

public final class AzanStatusRunnable implements Runnable {
   public final DataReceiver receiver;

   @Override
   public final void run() {
      DataReceiver receiver = this.receiver;
      String message;
      // The new-display flag picks the text: when it is set the text is "64K device", otherwise it
      // is "8K device".
      if (receiver.outer.isNewDisplay) {
         message = "64K device";
      } else {
         message = "8K device";
      }

      receiver.outer.showMessage(null, message);
   }

   public AzanStatusRunnable(DataReceiver receiver) {
      this.receiver = receiver;
   }
}
