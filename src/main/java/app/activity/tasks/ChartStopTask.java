/*
 * Asks LoadedChartActivity.sendNextChunk to continue the upload for the receiver's outer activity
 * whenever this task runs.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.LoadedChartActivity;

public final class ChartStopTask implements Runnable {
    public final LoadedChartActivity.DataReceiver owner;
    @Override
    public final void run() {
        LoadedChartActivity.sendNextChunk(this.owner.outer);
    }
    public ChartStopTask(LoadedChartActivity.DataReceiver receiver) {
        this.owner = receiver;
    }
}
