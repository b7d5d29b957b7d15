/*
 * Stores a date picked in the dialog on the SetDateAndTime screen. It combines that date with the
 * screen's current hour and minute and passes the result to updateDateTime.
 */
package app.activity.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.galvolix.praytime.activities.SetDateAndTime;

import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final SetDateAndTime activity;
    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        SetDateAndTime activity = this.activity;
        activity.year = year;
        activity.month = month;
        activity.day = dayOfMonth;
        Calendar calendar = Calendar.getInstance();
        // month is 0-based in both DatePicker and Calendar, so it passes through unchanged.
        // Seconds and milliseconds keep the values of the current time.
        calendar.set(year, month, dayOfMonth, activity.hour, activity.minute);
        activity.date = calendar.getTime();
        // Sunday gives 1 and Saturday 7.
        activity.weekday = calendar.get(Calendar.DAY_OF_WEEK);
        activity.updateDateTime(activity.date);
    }
    public DateSetListener(SetDateAndTime activity) {
        this.activity = activity;
    }
}
