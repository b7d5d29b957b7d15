/*
 * Creates the chart timeout timer on first use, with 20 s for the new display and 1 s otherwise,
 * and then restarts it.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.LoadedChartActivity;

// Starts the timeout timer for chart communication
public final class ChartTimerStartTask implements Runnable {
    public final LoadedChartActivity activity;
    @Override
    public final void run() {
        LoadedChartActivity activity = this.activity;
        // The length is fixed when the timer is created, so a later change of useNewDisplay does
        // not alter it.
        if (activity.countdownTimer == null) {
            int timeoutMs = 1000;
            if (activity.useNewDisplay) {
                timeoutMs = 20000;
            }
            activity.countdownTimer = new ChartConnectTimeoutTimer(activity, timeoutMs, 1000L);
        }
        activity.isStopped = false;
        // isCancelled marks a running timer: a running one is cancelled before the restart, and
        // the flag is set again as the timer starts.
        if (this.activity.isCancelled) {
            activity.countdownTimer.cancel();
        }
        activity.isCancelled = true;
        activity.countdownTimer.start();
    }
    public ChartTimerStartTask(LoadedChartActivity loadedChartActivity) {
        this.activity = loadedChartActivity;
    }
}
