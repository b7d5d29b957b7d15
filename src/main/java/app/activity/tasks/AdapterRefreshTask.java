/*
 * Tells the settings screen's list adapter to redraw from its current data; SettingsSendTask and
 * SettingsWriteTask post it to the UI thread when they finish.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;

public final class AdapterRefreshTask implements Runnable {
    public final AzanSettingsActivity activity;

    public AdapterRefreshTask(AzanSettingsActivity azanSettingsActivity) {
        this.activity = azanSettingsActivity;
    }

    @Override
    public final void run() {
        activity.settingsAdapter.notifyDataSetChanged();
    }
}
