/*
 * Timer for a read step in the azan settings transfer; it acts only when it expires. On expiry it
 * posts the timer cancel task. It then gives up once more than 10 retries have been counted.
 * Otherwise, while loadMode is set, it schedules a refresh in the background and reports retry
 * progress.
 */
package app.activity.tasks;

import android.os.AsyncTask;
import android.os.CountDownTimer;

import app.util.TextHelper;
import com.galvolix.praytime.activities.AzanSettingsActivity;

// CountDownTimer that handles azan read timeout
public class AzanReadTimeoutTimer extends CountDownTimer {
    public final AzanSettingsActivity activity;
    @Override
    public void onFinish() {
        activity.runOnUiThread(new AzanTimerCancelTask(activity));

        // Once more than 10 retries have been counted, the next expiry ends the transfer with a
        // timeout alert instead of another retry.
        if (this.activity.progress > 10) {
            this.activity.busy = this.activity.receivingPaused = Boolean.TRUE;
            this.activity.runOnUiThread(new ProgressCompleteTask(this.activity, "Communication timed Out", null));
        } else if (this.activity.loadMode) {
            this.activity.busy = this.activity.receivingPaused = Boolean.FALSE;
            AsyncTask.execute(new AzanRefreshRunnable(this));
            this.activity.progress = this.activity.progress + 1;
            // The percentage assumes 50 addresses and uses integer division, so addressCounter 20
            // gives 20 * 100 / 50 = 40 % complete.
            StringBuilder builder = TextHelper.newBuilder("Reading timed out for ").append(this.activity.addressCounter).append(" retry count = ").append(this.activity.progress).append(" progress ")
                    .append(this.activity.addressCounter).append(" out of ").append(50).append(" ").append(this.activity.addressCounter * 100 / 50).append(" % complete");
            this.activity.setProgressMessage(builder.toString());
        }
    }
    @Override
    public void onTick(long millisUntilFinished) {
    }
    public AzanReadTimeoutTimer(AzanSettingsActivity azanSettingsActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = azanSettingsActivity;
    }

}
