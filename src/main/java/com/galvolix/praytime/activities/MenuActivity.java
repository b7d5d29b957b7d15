/*
 * Shows a prayer-time menu for one chosen date, with buttons that step the date, adjust the Hijri
 * day offset, set a one-minute test alarm and open other screens. setDisplayDate is the central
 * path: it writes the Gregorian date, decides from the cached chart whether to reload prayer times
 * on a background thread, and always refreshes the Hijri date. The fields lastChartName,
 * lastChartDate and selectedDate are shared between calls and decide whether a reload is needed.
 * setLayoutVisibility hides or shows the time rows, and hardwareEndsInOne decides whether the last
 * three rows may appear at all.
 */
package com.galvolix.praytime.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.tasks.MenuDateClickListener;
import app.activity.tasks.PrayerTimeLoadRunnable;
import app.activity.tasks.MasjidNameCallback;
import app.activity.tasks.BaseBluetoothActivity;
import app.prayer.times.PrayerRecord;
import app.prayer.times.PrayerSchedule;
import app.base.core.store.HijriAdjustStore;
import app.store.AppPreferences;
import app.store.ChartCache;
import app.base.core.tasks.VersionCheckTask;

import com.galvolix.praytime.R;
import com.galvolix.praytime.utils.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MenuActivity extends BaseBluetoothActivity {

    /**
     * View ids toggled together by setLayoutVisibility; the rows for times 7 to 9 also appear in
     * bottomViews, so they can be hidden again after being shown here.
     */
    public int[] topViews = new int[]{
            R.id.layoutTime1,
            R.id.layoutTime2,
            R.id.layoutTime3,
            R.id.layoutTime4,
            R.id.layoutTime6,
            R.id.layoutTime5,
            R.id.layoutTime7,
            R.id.layoutTime8,
            R.id.layoutTime9,
            R.id.vwLine1,
            R.id.vwLine2,
            R.id.vwLine3,
            R.id.vwLine4,
            R.id.vwLine5,
            R.id.vwLine7,
            R.id.vwLine6,
            R.id.vwLine8,
            R.id.vwLine9,
            R.id.buttonPlus,
            R.id.buttonMinus,
            R.id.buttonHijaraMinus,
            R.id.buttonHijaraPlus,
            R.id.btnAlaram
    };
    /**
     * Subset of topViews that stays hidden unless hardwareEndsInOne is true.
     */
    public int[] bottomViews = new int[]{
            R.id.layoutTime7,
            R.id.layoutTime8,
            R.id.layoutTime9,
            R.id.vwLine7,
            R.id.vwLine8,
            R.id.vwLine9


    };
    /**
     * Pending broadcast of the test alarm, or null when none was set or it was cancelled; read
     * with alarmTime to decide whether the button cancels or schedules.
     */
    public PendingIntent alarmIntent;
    public long alarmTime;
    public Date selectedDate;
    public String lastChartName;
    public Date lastChartDate;
    public boolean hardwareEndsInOne = false;
    public Date displayDate;

    public void onBtnHijaraMinusClick(View v) {
        // The offset is saved first, then the shown date is converted again so the label reflects
        // the new offset at once.
        HijriAdjustStore.getInstance().dayOffset--;
        HijriAdjustStore.getInstance().save(getApplicationContext());
        updateHijriDate(displayDate);
    }

    public void onBtnHijaraPlusClick(View v) {
        HijriAdjustStore.getInstance().dayOffset++;
        HijriAdjustStore.getInstance().save(getApplicationContext());
        updateHijriDate(displayDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);
        // Restores the saved Hijri offset before any date is shown, since onStart calls
        // setDisplayDate, which reads it.
        HijriAdjustStore.getInstance().dayOffset = getApplicationContext().getSharedPreferences("PrayerTimeSettings", MODE_PRIVATE).getInt("HIJARA_DATE_ADD_VAL", 0);
        hardwareEndsInOne = AppPreferences.getInstance().isHardwareVersionEndingInOne(this);
        setTitle(Html.fromHtml(getString(R.string.html_app_name)));
        TextView versionText = findViewById(R.id.textVersion);
        versionText.setText("2.841.20210131");
        TextView currentDateView = findViewById(R.id.current_date_view);
        // Tapping the date text hands control to MenuDateClickListener with this activity.
        currentDateView.setOnClickListener(new MenuDateClickListener(this));
        // Runs the version check asynchronously and passes the same version string as the one
        // shown above.
        new VersionCheckTask(getPackageName(), new MasjidNameCallback(this, "2.841.20210131")).execute();
    }

    public void onSetAlaramClicked(View view) {

        // Once its time has passed the test alarm has fired, so it is no longer pending.
        if (alarmIntent != null && alarmTime > System.currentTimeMillis()) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        } else {
            // Example: a click at 10:00:00 schedules 10:01:00 and the toast shows "10:01:00"; a
            // second click before then takes the cancel branch.
            alarmTime = System.currentTimeMillis() + 60 * 1000;


            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.putExtra("alarm_index", 0);
            // The notification uses the title of setting 0, chosen by the hardware version flag.
            intent.putExtra("prayer_name", PrayerSchedule.getSettingTitle(0, AppPreferences.getInstance().isHardwareVersionEndingInOne(this), this));
            intent.putExtra("prayer_time", alarmTime);
            alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);//requestCode should be different for each alarm
            // RTC_WAKEUP wakes a sleeping device, so the broadcast is not delivered late and
            // skipped.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
            Toast.makeText(this, "Alarm is set for " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(alarmTime)), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Example: with the same chart name and dates under 23 hours apart, only the text and Hijri
     * date change; stepping a whole day (24 hours) fails the check and starts a reload.
     */
    public final void setDisplayDate(Date date) {

        this.displayDate = date;

        SimpleDateFormat df = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
        String strDate = df.format(date);

        final TextView currentDateView = findViewById(R.id.current_date_view);
        currentDateView.setText(strDate);

        // A null record means no chart is selected, so the time rows are hidden and nothing is
        // loaded.
        PrayerRecord record = ChartCache.getInstance().getSelectedChart(this);
        if (record != null) {
            String chartName = record.name;
            Date chartDate = record.date;

            // Any missing remembered value counts as a first load and forces a reload.
            boolean isFirstLoad = (lastChartName == null || lastChartDate == null || selectedDate == null);
            if (isFirstLoad) {
                setLayoutVisibility(Boolean.TRUE);
                this.lastChartName = chartName;
                this.lastChartDate = chartDate;
                // The load runs on the AsyncTask thread pool, not the UI thread.
                AsyncTask.execute(new PrayerTimeLoadRunnable(this, date));
            } else if (chartName == null || chartDate == null) {

                // A record that lacks a name or date hides the rows without loading.
                setLayoutVisibility(Boolean.FALSE);
            } else if (!((lastChartName.equalsIgnoreCase(chartName))
                    && (Math.abs(chartDate.getTime() - lastChartDate.getTime()) < (1000 * 60 * 60 * 23))
                    && (Math.abs(selectedDate.getTime() - date.getTime()) < (1000 * 60 * 60 * 23))
            )) {
                // The chart name, chart date or chosen date changed by 23 hours or more, so the
                // remembered chart is updated and times are reloaded.
                setLayoutVisibility(Boolean.TRUE);

                this.lastChartName = chartName;
                this.lastChartDate = chartDate;

                AsyncTask.execute(new PrayerTimeLoadRunnable(this, date));
            }
        } else {
            setLayoutVisibility(Boolean.FALSE);
        }
        // Runs on every path, including when nothing is reloaded.
        this.updateHijriDate(date);

    }

    public final void updateHijriDate(Date date) {
        Resources res = getResources();
        {
            TextView currentIslamicDate = findViewById(R.id.current_Islamicdate_view);
            // The saved offset shifts the Gregorian date before conversion, so an offset of -1
            // shows the Hijri date computed for the previous day.
            int dayOffset = HijriAdjustStore.getInstance().dayOffset;
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            if (dayOffset != 0) {
                c.add(Calendar.DATE, dayOffset);
            }
            // Gregorian date -> Julian day number -> tabular Islamic date
            double D, M, Y;
            D = c.get(Calendar.DATE); // 1 to 30 (or 31)
            M = c.get(Calendar.MONTH); // 0 to 11
            Y = c.get(Calendar.YEAR); // e.g. 2013
            M++; // 0 to 11 -> 1 to 12
            double B, A, jd, s;
            // January and February count as months 13 and 14 of the previous year; for example
            // January 2014 becomes Y = 2013, M = 13.
            if (M < 3) {
                Y -= 1;
                M += 12;
            }
            A = Math.floor(Y / 100.0);
            B = 2 - A + Math.floor(A / 4.0);
            // Years before 1583 get no century correction B, and in 1582 dates after 4 October get
            // B = -10.
            if (Y < 1583) B = 0;
            if (Y == 1582) {
                if (M > 10) B = -10;
                if (M == 10) {
                    B = 0;
                    if (D > 4) B = -10;
                }
            }
            jd = Math.floor(365.25 * (Y + 4716)) + Math.floor(30.6001 * (M + 1)) + D + B - 1524;
            double gregorianShift = 0;
            // Above this day number a century correction is added before the day number is split
            // back into day, month and year.
            if (jd > 2299160) {
                s = Math.floor((jd - 1867216.25) / 36524.25);
                gregorianShift = 1 + s - Math.floor(s / 4.0);
            }
            double u = jd + gregorianShift + 1524;
            double Xi = Math.floor((u - 122.1) / 365.25);
            int Xi2 = (int) Math.floor(365.25 * Xi);
            double Xp = Math.floor((u - Xi2) / 30.6001);
            int Xp2 = (int) Math.floor(30.6001 * Xp);
            D = u - Xi2 - Xp2;
            Xp -= 1;
            if (Xp > 12) {
                Xp -= 12;
                Xi += 1;
            }
            Xi -= 4716;
            double JDi2 = jd;
            double IlY, IlM, IlD;
            // Day of week from jd + 1, kept non-negative and moved to the range 1 to 7.
            double dwy = (JDi2 + 1) % 7;
            if (dwy < 0) dwy += 7;
            dwy++;
            JDi2 -= 1948084;
            IlY = Math.floor((JDi2) / 10631.0);
            JDi2 -= 10631.0 * IlY;
            double Lp = Math.floor((JDi2 - 0.1335) / 354.3666666666667);
            IlY = 30.0 * IlY + Lp;
            JDi2 -= Math.floor(354.3666666666667 * Lp + 0.1335);
            IlM = Math.floor((JDi2 + 28.5001) / 29.5);
            // Month 13 is clamped to 12 so the index IlM - 1 stays within 0 to 11 for the month
            // name array.
            if (IlM == 13) {
                IlM--;
            }
            IlD = JDi2 - Math.floor(29.5001 * IlM - 29) + 1;


            // Indexes 5 to 7 feed the label: the day IlD - 1, the zero-based month IlM - 1 and the
            // year.
            double[] elements = new double[]{D, Xp - 1, Xi, jd - 1, dwy - 1, IlD - 1, IlM - 1, IlY};
            int day = (int) elements[5];
            int month = (int) elements[6];
            int year = (int) elements[7];
            // The month name is taken from the hijara_month_names resource array by the zero-based
            // month index.
            currentIslamicDate.setText(day + " " + res.getStringArray(R.array.hijara_month_names)[month]
                    + " " + year + " AH");

        }
    }

    /**
     * Steps back one day from selectedDate; does nothing while selectedDate is null.
     */
    public void onBtnMinsClick(View v) {

        // get the current instance of time
        Calendar myCal = Calendar.getInstance();

        if (selectedDate != null) {
            myCal.setTime(selectedDate);

            myCal.add(Calendar.DATE, -1);

            setDisplayDate(myCal.getTime());

        }
    }

    /**
     * Steps forward one day from selectedDate; does nothing while selectedDate is null.
     */
    public void onBtnPlusClick(View v) {

        // get the current instance of time
        Calendar myCal = Calendar.getInstance();

        if (selectedDate != null) {
            myCal.setTime(selectedDate);

            myCal.add(Calendar.DATE, 1);

            setDisplayDate(myCal.getTime());

        }
    }

    public void onChartClick(View v) {
        Intent intent = new Intent(this, LoadedChartActivity.class);
        // Opens the chart screen with sending data turned off.
        intent.putExtra("ALLOW_SEND_DATA", false);
        startActivity(intent);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the activity becomes visible the date resets to today, which may trigger a
        // reload through setDisplayDate.
        this.setDisplayDate(new Date());
    }

    //For Bluetooth Connections
    public void onBtnBlueToothClick(View v) {
        Intent intent = new Intent(MenuActivity.this, BlueToothConnect.class);
        startActivity(intent);
    }

    public void onBtnUSBClick(View v) {
        Intent intent = new Intent(MenuActivity.this, AzanSettingsActivity.class);
        startActivity(intent);
    }

    public void onAlarmSettingsClick(View v) {
        Intent intent = new Intent(MenuActivity.this, AlarmSettings.class);
        startActivity(intent);
    }

    /**
     * Top views are set first and bottom views then forced to GONE, so without the flag rows 7 to
     * 9 stay hidden even when visible is true.
     */
    public final void setLayoutVisibility(Boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        for (int viewId : topViews) findViewById(viewId).setVisibility(visibility);
        if (!hardwareEndsInOne)
            for (int viewId : bottomViews) findViewById(viewId).setVisibility(View.GONE);
    }


}
