/*
 * Turns the search box and download button back on, as the counterpart of DisableButtonsRunnable;
 * search text cleared there stays empty.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.ChartListSearchActivity;

public final class EnableButtonsRunnable implements Runnable {
   public final ChartListSearchActivity activity;

   @Override
   public final void run() {
      ChartListSearchActivity activity = this.activity;
      activity.searchText.setEnabled(true);
      activity.downloadButton.setEnabled(true);
   }

   public EnableButtonsRunnable(ChartListSearchActivity activity) {
      this.activity = activity;
   }
}
