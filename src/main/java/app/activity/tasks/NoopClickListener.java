/*
 * A dialog click listener that does nothing, shared through a single instance, for buttons that
 * only need the dialog to close.
 */
package app.activity.tasks;

import android.content.DialogInterface;

public final class NoopClickListener implements DialogInterface.OnClickListener {
   public static final NoopClickListener INSTANCE = new NoopClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
