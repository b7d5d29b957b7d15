/*
 * Sets awaitingDisplayType on the settings screen before sending, so the flag is in place before
 * any reply. It then sends a one-byte command frame with an empty payload and blocks until
 * acknowledged.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;

import app.store.HardwareCommander;

public final class DeviceWakeTask implements Runnable {
    public final AzanSettingsActivity activity;

    public DeviceWakeTask(AzanSettingsActivity azanSettingsActivity) {
        this.activity = azanSettingsActivity;
    }

    @Override
    public final void run() {
        this.activity.awaitingDisplayType = true;
        byte[] readCmd = {-13};
        byte[] readData = new byte[0];
        HardwareCommander.getInstance().sendFrame(readCmd, readData);

        HardwareCommander.getInstance().waitAck();
    }
}
