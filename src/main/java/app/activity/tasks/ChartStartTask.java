package app.activity.tasks;

import app.store.HardwareCommander;
import com.galvolix.praytime.activities.LoadedChartActivity;

// Sends the start/init commands to the hardware to begin chart data communication
public final class ChartStartTask implements Runnable {
    public final LoadedChartActivity activity;
    @Override
    public final void run() {
        // Set before sending, so that the reply is read as a header.
        this.activity.awaitingHeader = Boolean.TRUE;
        byte[] command = {-13};
        byte[] payload = new byte[0];
        HardwareCommander.getInstance().sendFrame(command, payload);

        // Wait 100ms
        try {
            // A 100 ms pause after sending; an interrupt is ignored.
            Thread.sleep(100);
        } catch (Exception e) {
            // no-op
        }
    }
    public ChartStartTask(LoadedChartActivity loadedChartActivity) {
        this.activity = loadedChartActivity;
    }
}
