/*
 * A shared button handler that does nothing; the dialog still closes on the click, so buttons
 * using it simply dismiss it.
 */
package app.ui.adapters;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  }
