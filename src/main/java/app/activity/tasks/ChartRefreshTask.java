/*
 * Clears every item from the chart activity's adapter whenever this task runs.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.LoadedChartActivity;

public final class ChartRefreshTask implements Runnable {
    public final LoadedChartActivity activity;
    @Override
    public final void run() {
        this.activity.adapter.clear();
    }
    public ChartRefreshTask(LoadedChartActivity loadedChartActivity) {
        this.activity = loadedChartActivity;
    }
}
