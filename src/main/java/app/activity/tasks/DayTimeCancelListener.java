package app.activity.tasks;

import android.content.DialogInterface;

import com.galvolix.praytime.activities.DayTimeEditActivity;

/**
 * Dialog button handler that only cancels the dialog; a single shared instance is enough since it
 * keeps no state.
 */
public final class DayTimeCancelListener implements DialogInterface.OnClickListener {
    public static final DayTimeCancelListener instance = new DayTimeCancelListener();

    public DayTimeCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = DayTimeEditActivity.DEFAULT_VALUE;
        dialog.cancel();
    }
}
