/*
 * Schedules OpenHardwareActivityTask on a Handler bound to the calling thread's looper, so it must
 * run on a looper thread such as the UI thread, where ConnectionStateUpdateTask posts it.
 */
package app.activity.tasks;

import android.os.Handler;

import com.galvolix.praytime.activities.BlueToothConnect;

// Waits 1 second then opens the hardware activity
public final class BluetoothDelayedOpenTask implements Runnable {
    public final BlueToothConnect activity;
    @Override
    public final void run() {
        BlueToothConnect activity = this.activity;
        new Handler().postDelayed(new OpenHardwareActivityTask(activity), 1000);
    }
    public BluetoothDelayedOpenTask(BlueToothConnect blueToothConnect) {
        this.activity = blueToothConnect;
    }
}
