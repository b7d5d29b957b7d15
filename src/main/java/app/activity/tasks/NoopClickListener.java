package app.activity.tasks;

import android.content.DialogInterface;

import com.galvolix.praytime.activities.ChartListSearchActivity;

public final class NoopClickListener implements DialogInterface.OnClickListener {
   public static final NoopClickListener INSTANCE = new NoopClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Reads a static field only; clicking closes the dialog and does nothing else.
      int defaultIndex = ChartListSearchActivity.DEFAULT_INDEX;
   }
}
