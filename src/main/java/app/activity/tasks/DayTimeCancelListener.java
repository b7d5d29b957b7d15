/*
 * Dialog button listener that only cancels the dialog it is attached to; it holds no state, so the
 * one static instance can serve any dialog.
 */
package app.activity.tasks;

import android.content.DialogInterface;

public final class DayTimeCancelListener implements DialogInterface.OnClickListener {
    public static final DayTimeCancelListener instance = new DayTimeCancelListener();

    public DayTimeCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
