package app.activity.tasks;

import com.galvolix.praytime.activities.BlueToothConnect;

/**
 * Posts an AutoConnectTask for the given activity onto that activity's UI thread, so it can be
 * started from any thread.
 */
public final class BluetoothUiRunnable implements Runnable {
   public final BlueToothConnect activity;

   @Override
   public final void run() {
      BlueToothConnect activity = this.activity;
      activity.runOnUiThread(new AutoConnectTask(activity));
   }

   public BluetoothUiRunnable(BlueToothConnect activity) {
      this.activity = activity;
   }
}
