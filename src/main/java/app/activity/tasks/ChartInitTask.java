/*
 * Prepares and starts the chart upload. For the new display it first sends two configuration
 * frames through HardwareCommander, pausing 100 ms after the first and about 500 ms after the
 * second. In all cases it then marks the activity as waiting for an acknowledgement, posts the
 * timeout start and flag reset to the UI thread, and starts sending in the background.
 */
package app.activity.tasks;

import android.os.AsyncTask;

import app.store.HardwareCommander;
import com.galvolix.praytime.activities.LoadedChartActivity;

// Initializes the chart transmission (runs on background thread)
public final class ChartInitTask implements Runnable {
    public final LoadedChartActivity activity;
    @Override
    public final void run() {
        LoadedChartActivity activity = this.activity;
        if (activity.useNewDisplay) {
            byte[] command = {-3};
            byte[] payload = {53, (byte) 255};
            HardwareCommander.getInstance().sendFrame(command, payload);

            // Wait 100ms
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
                // no-op
            }

            byte[] command2 = {-3};
            byte[] payload2 = {54, (byte) 0};
            HardwareCommander.getInstance().sendFrame(command2, payload2);
            // Wait again (same pattern repeated)
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
        }

        activity.waitingForAck = Boolean.TRUE;
        // These two UI tasks are only posted, not awaited, so ChartSendRunnable on the AsyncTask
        // executor may begin before they run.
        activity.runOnUiThread(new ChartTimerStartTask(activity));
        activity.runOnUiThread(new ResetFlagRunnable(activity));
        AsyncTask.execute(new ChartSendRunnable(activity));
    }
    public ChartInitTask(LoadedChartActivity loadedChartActivity) {
        this.activity = loadedChartActivity;
    }
}
