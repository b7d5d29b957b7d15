/*
 * Sends a masjid name to the connected device wrapped as "$name#", with a progress dialog posted
 * to the UI thread, then waits and reports "Name Updated" through the screen's showMessage.
 */
package app.activity.tasks;

import app.store.HardwareCommander;

import com.galvolix.praytime.activities.MasjidhNameSetting;

public final class SendMasjidNameRunnable implements Runnable {
   public final MasjidhNameSetting activity;
   public final String masjidName;

   @Override
   public final void run() {
      MasjidhNameSetting activity = this.activity;
      String masjidName = this.masjidName;
      activity.runOnUiThread(new ProgressDialogShowTask(activity, "Sending Masjid Name"));
      HardwareCommander commander = HardwareCommander.getInstance();
      // With no connection or no name, nothing is sent, but the pauses and the message still
      // follow.
      if (commander.sender != null && masjidName != null) {
         // getBytes uses the platform default charset.
         byte[] bytes = ("$" + masjidName + "#").getBytes();
         commander.sender.write(bytes);
      }

      // The three pauses hold this thread for about 300 ms before the message is shown; any
      // interruption is ignored.
      try {
         Thread.sleep(100L);
      } catch (Exception e) {
         ;
      }

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
         ;
      }

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
         ;
      }

      activity.showMessage(null, "Name Updated");
   }

   public SendMasjidNameRunnable(MasjidhNameSetting activity, String masjidName) {
      this.activity = activity;
      this.masjidName = masjidName;
   }
}
