/*
 * Starts the hardware interface screen from the Bluetooth screen and suppresses the transition
 * animation, so the switch appears instant.
 */
package app.activity.tasks;

import android.content.Intent;

import com.galvolix.praytime.activities.BlueToothConnect;
import com.galvolix.praytime.activities.HardwareInterfaceActivity;

// Opens the HardwareInterfaceActivity screen
public final class OpenHardwareActivityTask implements Runnable {
    public final BlueToothConnect activity;
    @Override
    public final void run() {
        BlueToothConnect activity = this.activity;
        Intent intent = new Intent(activity, HardwareInterfaceActivity.class);
        activity.startActivity(intent);
        // Both zeros mean no enter or exit animation. The call must follow startActivity to apply
        // to that transition.
        activity.overridePendingTransition(0, 0);
    }
    public OpenHardwareActivityTask(BlueToothConnect blueToothConnect) {
        this.activity = blueToothConnect;
    }
}
