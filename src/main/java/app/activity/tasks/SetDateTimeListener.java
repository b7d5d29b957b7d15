package app.activity.tasks;

import com.galvolix.praytime.activities.SetDateAndTime;

import app.ui.DateTimeDialog;

/**
 * Date-time dialog callback bound to the activity.
 */
public final class SetDateTimeListener implements DateTimeDialog.Listener {
    public final SetDateAndTime activity;

    public SetDateTimeListener(SetDateAndTime setDateAndTime) {
        this.activity = setDateAndTime;
    }
}
