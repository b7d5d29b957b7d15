package app.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.galvolix.praytime.activities.SetDateAndTime;

import java.util.Calendar;

/**
 * Writes the picked date into the activity's fields and recomputes its Date and weekday, keeping
 * the hour and minute it already holds.
 */
public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final SetDateAndTime activity;
    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        SetDateAndTime activity = this.activity;
        activity.year = year;
        activity.month = month;
        activity.day = dayOfMonth;
        Calendar instance = Calendar.getInstance();
        // Month is the 0-based value DatePicker passes, which Calendar.set expects as is.
        instance.set(year, month, dayOfMonth, activity.hour, activity.minute);
        activity.date = instance.getTime();
        // Field 7 is Calendar.DAY_OF_WEEK, so Sunday gives 1 and Saturday 7.
        activity.weekday = instance.get(7);
        activity.updateDateTime(activity.date);
    }
    public DateSetListener(SetDateAndTime activity) {
        this.activity = activity;
    }
}
