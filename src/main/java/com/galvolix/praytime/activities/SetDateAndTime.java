package com.galvolix.praytime.activities;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.DateSetListener;
import app.activity.tasks.DeviceTimeSetTask;
import app.activity.tasks.SetDateTimeListener;
import app.store.AppPreferences;
import app.ui.DateTimeDialog;

import com.galvolix.praytime.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date and time, now by default, and sends them to the display.
 */
public class SetDateAndTime extends BaseBluetoothActivity {

    // Month is zero-based, as the pickers and Calendar use it.
    public int year, month, day, hour, minute;
    /**
     * The moment shown in dateTimeText, in the device time zone.
     */
    public Date date;
    // Day of the week as Calendar counts it, Sunday 1 to Saturday 7.
    public int weekday;
    public boolean hasWeekday;
    public TextView dateTimeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_date_and_time);
        setTitle(R.string.activity_title_set_date_time);
        dateTimeText = findViewById(R.id.txtDateTime);
        // Displays whose version ends in one take the weekday layout, as they take the extra
        // prayer rows on the other screens.
        hasWeekday = AppPreferences.getInstance().isHardwareVersionEndingInOne(this);

        // Every field comes from one reading of the clock, so date, weekday and the separate parts
        // agree when the screen opens.
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        weekday = now.get(Calendar.DAY_OF_WEEK);
        date = now.getTime();
        updateDateTime(date);
    }

    public void updateDateTime(Date date) {
        // Day and month names follow the device locale. For example, 5 March 2026 at 07:09 reads
        // "Thursday, 5 March 2026  07:09" in English, with two spaces before the time.
        dateTimeText.setText(new SimpleDateFormat("EEEE, d MMMM yyyy  HH:mm", Locale.getDefault()).format(date));
    }

    public void onPickDateClick(View v) {
        new DatePickerDialog(this, new DateSetListener(this), year, month, day).show();
    }

    public void onPickTimeClick(View v) {
        new DateTimeDialog(this, new SetDateTimeListener(this), hour, minute).show();
    }

    /**
     * Sends off the main thread; the month goes out counted from 1 and the second is the current
     * one.
     */
    public void onSendDateTimeClick(View v) {
        // The pickers set only hour and minute, so the seconds are read at the moment of sending.
        int second = Calendar.getInstance().get(Calendar.SECOND);
        AsyncTask.execute(new DeviceTimeSetTask(this, day, month + 1, year, hour, minute, second, weekday));
    }
}
