/*
 * Handles expiry of the chart transfer's acknowledgement timeout. After posting the cancel task,
 * it ends the transfer with a timeout alert on the new display or after more than 10 retries.
 * Otherwise it rolls the send position back and resends after one second.
 */
package app.activity.tasks;

import android.os.CountDownTimer;
import android.os.Handler;

import com.galvolix.praytime.activities.LoadedChartActivity;

// CountDownTimer used for communication connection timeouts in the chart screen
public class ChartConnectTimeoutTimer extends CountDownTimer {
    public final LoadedChartActivity activity;
    @Override
    public void onFinish() {
        LoadedChartActivity activity = this.activity;
        activity.runOnUiThread(new CancelTimerRunnable(activity));

        ProgressCompleteTask progressCompleteTask = null;
        Boolean value = null;
        if (activity.useNewDisplay) {
            activity.isCancelled = value = Boolean.TRUE;
            activity.isStopped = value;
            progressCompleteTask = new ProgressCompleteTask(activity, "Communication timed Out", null);
        } else if (activity.packetCounter > 10) {
            activity.isCancelled = value = Boolean.TRUE;
            activity.isStopped = value;
            progressCompleteTask = new ProgressCompleteTask(activity, "Communication timed Out", null);
        } else {
            // Rolls dataSize and sendIndex back by 4 so the retry resends from the earlier
            // position; for example, sendIndex 40 becomes 36.
            activity.dataSize -= 4;
            activity.sendIndex -= 4;
            activity.isCancelled = value = Boolean.FALSE;
            activity.isStopped = value;
            new Handler().postDelayed(new ChartRetryTask(this), 1000L);
            // Counts retries for the old display; the check above ends the transfer once this
            // count passes 10.
            activity.packetCounter++;
            return;
        }

        activity.runOnUiThread(progressCompleteTask);
    }
    @Override
    public void onTick(long millisUntilFinished) {
    }
    public ChartConnectTimeoutTimer(LoadedChartActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }
}
