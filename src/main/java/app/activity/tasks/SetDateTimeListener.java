/*
 * Receives the hour and minute from the app's date-time dialog and stores them on the set-date
 * screen. They are combined with its already picked year, month and day.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.SetDateAndTime;

import java.util.Calendar;

import app.ui.DateTimeDialog;

public final class SetDateTimeListener implements DateTimeDialog.Listener {
    public final SetDateAndTime activity;

    public SetDateTimeListener(SetDateAndTime setDateAndTime) {
        this.activity = setDateAndTime;
    }

    /**
     * Keeps the picked date and recomputes the Date and weekday with the new hour and minute.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        SetDateAndTime activity = this.activity;
        activity.hour = hourOfDay;
        activity.minute = minute;
        Calendar calendar = Calendar.getInstance();
        // Seconds stay at the moment getInstance was called, and month is passed as stored,
        // zero-based for Calendar.
        calendar.set(activity.year, activity.month, activity.day, hourOfDay, minute);
        activity.date = calendar.getTime();
        // DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday.
        activity.weekday = calendar.get(Calendar.DAY_OF_WEEK);
        activity.updateDateTime(activity.date);
    }
}
