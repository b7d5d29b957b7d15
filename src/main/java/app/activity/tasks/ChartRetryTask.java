package app.activity.tasks;

import com.galvolix.praytime.activities.LoadedChartActivity;

// Retries sending the next chunk after timeout (used in ChartConnectTimeoutTimer)
public final class ChartRetryTask implements Runnable {
    public final ChartConnectTimeoutTimer timer;
    @Override
    public final void run() {
        // Resends from the timer's activity, after the timer has moved the send index back.
        LoadedChartActivity.sendNextChunk(timer.activity);
    }
    public ChartRetryTask(ChartConnectTimeoutTimer chartConnectTimeoutTimer) {
        this.timer = chartConnectTimeoutTimer;
    }
}
