/*
 * Starts or restarts the settings screen's read timeout. The timer is created on first use and
 * kept on the activity, where AzanTimerCancelTask can also stop it.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.AzanSettingsActivity;

public final class AzanTimerStarter implements Runnable {
    public final AzanSettingsActivity activity;

    public AzanTimerStarter(AzanSettingsActivity azanSettingsActivity) {
        this.activity = azanSettingsActivity;
    }

    @Override
    public final void run() {
        if( activity.timeoutTimer == null){
            activity.timeoutTimer  = new AzanReadTimeoutTimer(activity,3000,1000L);
        }
        activity.receivingPaused = false;
        // A countdown still running for an earlier read is cancelled before start is called again,
        // so only one countdown runs.
        if (activity.busy) {
            activity.timeoutTimer.cancel();
        }
        activity.busy = true;
        activity.timeoutTimer.start();
    }
}
