/*
 * Sends a chosen date and time to the connected device as numbered values, one sendNumber call per
 * field. A sending dialog and a completion message are posted with runOnUiThread around the sends.
 * The slot layout and the extra steps afterwards depend on the activity's hasWeekday flag.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.SetDateAndTime;

import app.store.HardwareCommander;

public final class DeviceTimeSetTask implements Runnable {
    public final SetDateAndTime activity;


    /**
     * The fields hold the values exactly as given; any adjustment happens only when they are sent.
     */
    public final int day;


    public final int month;


    public final int year;


    public final int hour;


    public final int minute;


    public final int second;


    public final int weekday;


    public DeviceTimeSetTask(SetDateAndTime setDateAndTime, int day, int month, int year, int hour, int minute, int second, int weekday) {
        this.activity = setDateAndTime;
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.weekday = weekday;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(new ProgressDialogShowTask (activity, "Sending"));
        HardwareCommander commander = HardwareCommander.getInstance();
        // With hasWeekday, slot 0 gets 0 and the fields go to slots 3 to 9, with minute one lower
        // and second one higher; e.g. 10:15:30 goes out as 10, 14 and 31.
        if (activity.hasWeekday) {
            commander.sendNumber(0, 0);
            commander.sendNumber(day, 3);
            commander.sendNumber(month, 4);
            commander.sendNumber(year, 5);
            commander.sendNumber(hour, 6);
            commander.sendNumber(minute - 1, 7);
            commander.sendNumber(second + 1, 8);
            // weekday % 100 keeps only the last two decimal digits, so values below 100 pass
            // through unchanged.
            commander.sendNumber(weekday % 100, 9);
        } else {
            // Otherwise the fields use slots 0 to 6, minute in slot 3 before hour in slot 4, and
            // only the second is raised by one.
            commander.sendNumber(day, 0);
            commander.sendNumber(month, 1);
            commander.sendNumber(year, 2);
            commander.sendNumber(hour, 4);
            commander.sendNumber(minute, 3);
            commander.sendNumber(second +1, 5);
            commander.sendNumber(weekday % 100, 6);
        }

        // Both layouts end with 64 in slot 15 followed by a ping.
        commander.sendNumber(64, 15);
        HardwareCommander.getInstance().sendPing();


        // Only the layout without hasWeekday then turns vibration and buzzer on, waiting for an
        // acknowledgement between the two calls.
        if (!activity.hasWeekday) {


            int state = HardwareCommander.getInstance().sender.state;

            HardwareCommander.getInstance().setVibrationEnabled(Boolean.valueOf(true));

            HardwareCommander.getInstance().waitAck();

            HardwareCommander.getInstance().setBuzzerEnabled(Boolean.valueOf(true));

        }

            // Posted after every send has returned, so the message appears only after the device
            // has been addressed.
            activity.runOnUiThread(new ProgressCompleteTask(activity,"Time updated",null));




    }
}
