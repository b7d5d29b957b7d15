/*
 * Empties the day-time editor's list adapter, removing every row it shows.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.DayTimeEditActivity;

public final class DayTimeChartRefresher implements Runnable {
    public final DayTimeEditActivity activity;

    public DayTimeChartRefresher(DayTimeEditActivity dayTimeEditActivity) {
        this.activity = dayTimeEditActivity;
    }

    @Override
    public final void run() {
        activity.adapter.clear();
    }
}
