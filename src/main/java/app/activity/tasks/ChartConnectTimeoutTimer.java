package app.activity.tasks;

import android.os.CountDownTimer;
import android.os.Handler;

import com.galvolix.praytime.activities.LoadedChartActivity;

// CountDownTimer used for communication connection timeouts in the chart screen
public class ChartConnectTimeoutTimer extends CountDownTimer {
    /**
     * Decides on timeout whether to abort the chart transfer or to rewind and resend.
     */
    public final LoadedChartActivity activity;
    @Override
    public void onFinish() {
        LoadedChartActivity activity = this.activity;
        activity.runOnUiThread(new CancelTimerRunnable(activity));

        Object progressCompleteTask = null;
        Boolean value = null;
        // The new display is never retried; one timeout aborts the transfer.
        if (this.activity.useNewDisplay.booleanValue()) {
            activity.isCancelled = value = Boolean.TRUE;
            activity.isStopped = value;
            progressCompleteTask = new ProgressCompleteTask(activity, "Communication timed Out", null);
        } else if (this.activity.packetCounter > 10) {
            activity.isCancelled = value = Boolean.TRUE;
            activity.isStopped = value;
            progressCompleteTask = new ProgressCompleteTask(activity, "Communication timed Out", null);
        } else {
            LoadedChartActivity activity2 = this.activity;
            // Moves size and index back 4 bytes so the last chunk is sent again.
            activity2.dataSize -= 4;
            activity2.sendIndex -= 4;
            activity2.isCancelled = value = Boolean.FALSE;
            activity2.isStopped = value;
            // Waits 1 s before the retry, and the Handler needs a Looper thread.
            new Handler().postDelayed(new ChartRetryTask(this), 1000L);
            this.activity.packetCounter++;
            return;
        }

        activity.runOnUiThread((Runnable) progressCompleteTask);
    }
    @Override
    public void onTick(long l) {
    }
    public ChartConnectTimeoutTimer(LoadedChartActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }
}
