/*
 * Shows the settings screen's "Settings updated" alert; SettingsSendTask posts it to the UI thread
 * as its last step.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;

public final class SettingsUpdatedNotifier implements Runnable {
    public final AzanSettingsActivity activity;

    public SettingsUpdatedNotifier(AzanSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showAlert("Settings updated");
    }
}
