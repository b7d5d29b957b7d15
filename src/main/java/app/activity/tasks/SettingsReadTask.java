/*
 * Starts reading settings back from the device. It shows a progress dialog on the UI thread,
 * resets addressCounter to 0 and sends a sync request.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;

public final class SettingsReadTask implements Runnable {
    public SettingsReadTask(AzanSettingsActivity azanSettingsActivity) {
        this.activity = azanSettingsActivity;
    }

    public final AzanSettingsActivity activity;

    @Override
    public final void run() {
        activity.runOnUiThread(new ProgressDialogShowTask(activity,"Sending Command to read"));

        activity.addressCounter = 0;
        activity.sendSyncRequest();
    }

}
