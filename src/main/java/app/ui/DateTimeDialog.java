package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * A 24-hour time picker that hands the picked hour and minute to its listener.
 */
public class DateTimeDialog extends TimePickerDialog {

    public interface Listener {
        void onTimeSet(int hourOfDay, int minute);
    }

    public DateTimeDialog(Context context, Listener listener, int hourOfDay, int minute) {
        // The final true selects 24-hour mode. Only the hour (0 to 23) and the minute reach the
        // listener, never the picker's view.
        super(context, (view, pickedHour, pickedMinute) -> listener.onTimeSet(pickedHour, pickedMinute), hourOfDay, minute, true);
    }
}
