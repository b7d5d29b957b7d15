/*
 * Disables the search box and download button on the chart search screen and clears the search
 * text while a chart loads. EnableButtonsRunnable undoes the disabling but not the clearing.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.ChartListSearchActivity;

public final class DisableButtonsRunnable implements Runnable {
   public final ChartListSearchActivity activity;

   @Override
   public final void run() {
      ChartListSearchActivity activity = this.activity;
      activity.searchText.setEnabled(false);
      activity.downloadButton.setEnabled(false);
      activity.searchText.setText("");
   }

   public DisableButtonsRunnable(ChartListSearchActivity activity) {
      this.activity = activity;
   }
}
