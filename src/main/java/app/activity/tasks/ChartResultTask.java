/*
 * Updates the chart screen's display buttons, then ends the progress display with a toast naming
 * the detected device: "64K device" when useNewDisplay is set, otherwise "8K device".
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.LoadedChartActivity;

public final class ChartResultTask implements Runnable {
    public final LoadedChartActivity.DataReceiver owner;
    @Override
    public final void run() {
        LoadedChartActivity.DataReceiver receiver = this.owner;
        receiver.outer.updateDisplayButtons();
        String deviceType = receiver.outer.useNewDisplay ? "64K device" : "8K device";
        receiver.outer.showMessage(null, deviceType);
    }
    public ChartResultTask(LoadedChartActivity.DataReceiver receiver) {
        this.owner = receiver;
    }
}
