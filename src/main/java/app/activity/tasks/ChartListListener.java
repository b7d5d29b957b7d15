/*
 * Holds the chart search screen as the host for the chart adapter; it declares no methods of its
 * own.
 */
package app.activity.tasks;

import app.ui.adapters.ChartAdapter.ChartAdapterHost;

import com.galvolix.praytime.activities.ChartListSearchActivity;

public final class ChartListListener implements ChartAdapterHost {
   public final ChartListSearchActivity activity;

   public ChartListListener(ChartListSearchActivity activity) {
      this.activity = activity;
   }
}
