/*
 * Stops the settings screen's read timeout. A timer is cancelled only while a read is marked busy,
 * and then the busy and paused flags are both cleared.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;

public final class AzanTimerCancelTask implements Runnable {
    public final AzanSettingsActivity activity;

    public AzanTimerCancelTask(AzanSettingsActivity azanSettingsActivity) {
        this.activity = azanSettingsActivity;
    }

    @Override
    public final void run() {
        // With no timer created yet, nothing has started, so the flags are left untouched.
        if( activity.timeoutTimer != null){
            if (activity.busy) {
                activity.timeoutTimer.cancel();
            }
            activity.receivingPaused = false;
            activity.busy = false;
        }
    }
}
