package com.galvolix.praytime.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import app.prayer.times.PrayerSchedule;
import app.store.AlarmHelper;
import app.store.AppPreferences;
import app.store.TimeCache;

import com.galvolix.praytime.activities.RingAlarmActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver {
    public long oneMinute       =   60 * 1000L;
    /**
     * Five minutes, i.e. 300000 ms, of tolerance between the planned prayer time and actual
     * delivery.
     */
    public long graceMillis     =   (1 * oneMinute) * 5;
    public int requestCode      =   1010;

    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;

    public void cancelAlarm(Context context) {
        if(alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if(alarmManager != null) {
            if(pendingIntent == null) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                // The intent must match the one used when scheduling (same receiver and request
                // code) for cancel to find it; extras do not take part in that match.
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            alarmManager.cancel(pendingIntent);
        }

        ComponentName receiver   =  new ComponentName(context, SalaatBootReceiver.class);
        PackageManager pm        =  context.getPackageManager();
        // Clear the stored next alarm time only if no alarms are enabled
        if(!AlarmHelper.getInstance().isAnyAlarmEnabled(context)) {
            SharedPreferences.Editor editor = context.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).edit();
            editor.putLong("next_alarm_time", 0L);
            editor.apply();
        }
        // The boot receiver is disabled even when other alarms remain enabled, so those are not
        // restored after a reboot until scheduleNextAlarm runs again.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public void scheduleNextAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);   // Get an AlarmManager instance
        Intent intent       =   new Intent(context, AlarmReceiver.class);

        Calendar currentCal  =   Calendar.getInstance(TimeZone.getDefault());  // Get system time and date
        currentCal.setTimeInMillis(System.currentTimeMillis());

        Calendar cal        =   Calendar.getInstance(TimeZone.getDefault());  // Get system time and date
        cal.setTimeInMillis(System.currentTimeMillis());

        PrayerSchedule schedule = TimeCache.getInstance().getTimeEntry(cal.getTime(), context);
        if(schedule == null) {
            return;
        }
        // Find the nearest future alarm for today
        int salaatIndex     =   PrayerSchedule.DEFAULT;
        Integer[] prayers   =   { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        // Sunrise and the extra times (jumua, sehar, iftar) follow isha among the indices, so the
        // prayers are taken in order of today's times; the first enabled one after now is nearest.
        Arrays.sort(prayers, (a, b) -> schedule.getTimeAt(a) - schedule.getTimeAt(b));
        boolean salaatFound =   false;
        String salaatName = null;
        for(int i=0; i<prayers.length; i++) {
            salaatIndex     =   prayers[i];
            // Skip disabled alarms
            if(!AlarmHelper.getInstance().isAlarmEnabled(salaatIndex, context)) continue;    // Test next prayer in list
            cal     =   setTimeOfDay(cal, schedule.getTimeAt(salaatIndex));
            // Check if the prayer time is after the current system time
            if(cal.after(currentCal)) {
                salaatFound  =   true;
                salaatName  =   PrayerSchedule.getSettingTitle(salaatIndex, AppPreferences.getInstance().isHardwareVersionEndingInOne(context), context);
                break;    // Schedule alarm for the first upcoming enabled prayer of today
            }
        }
        if(!salaatFound) {
            // Check for tomorrow
            for(int i=0; i<prayers.length; i++) {
                salaatIndex     =   prayers[i];
                // Skip disabled alarms
                if(!AlarmHelper.getInstance().isAlarmEnabled(salaatIndex, context)) continue;    // Test next prayer in list
                cal = setTimeOfDay(cal, schedule.getTimeAt(salaatIndex));
                // Since no enabled prayer is still ahead today, each enabled time has already
                // passed, so the first enabled prayer in list order is moved to tomorrow using
                // today's schedule.
                if (cal.before(currentCal)) {
                    salaatFound = true;
                    salaatName  =   PrayerSchedule.getSettingTitle(salaatIndex, AppPreferences.getInstance().isHardwareVersionEndingInOne(context), context);
                    cal.add(Calendar.DAY_OF_YEAR, 1);    // Go to tomorrow
                    break;    // Schedule alarm for the first upcoming enabled prayer of tomorrow
                }
            }
        }
        // No enabled prayer at all means nothing is scheduled and next_alarm_time is left
        // unchanged.
        if(!salaatFound) {
            return;
        }
        intent.putExtra("prayer_name", salaatName);
        intent.putExtra("prayer_time", cal.getTimeInMillis());
        // FLAG_CANCEL_CURRENT replaces any earlier pending alarm, so only one prayer alarm is ever
        // pending at a time.
        pendingIntent       =   PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Use an exact alarm that also fires in idle mode above API 22 (Android 6.0 Marshmallow)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP wakes a sleeping device, so the alarm is delivered inside the grace
            // window; setExactAndAllowWhileIdle also lets it fire during Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
        // Store exact alarm time of next upcoming salaat
        SharedPreferences.Editor editor = context.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).edit();
        editor.putLong("next_alarm_time", cal.getTimeInMillis());
        editor.apply();
        // Ensure the boot receiver is enabled

        ComponentName receiver   =  new ComponentName(context, SalaatBootReceiver.class);
        PackageManager pm        =  context.getPackageManager();

        // Enabling the boot receiver lets the alarm be rescheduled after a reboot, because
        // AlarmManager drops alarms on reboot.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public final Calendar setTimeOfDay(Calendar cal, int timeOfDay) {
        // timeOfDay is minutes since midnight, e.g. 330 gives hour 5 and minute 30; the calendar
        // passed in is changed and returned, not copied.
        int minutes =   timeOfDay % 60;
        cal.set(Calendar.HOUR_OF_DAY, timeOfDay/60);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String prayerName   =   intent.getStringExtra("prayer_name");
        long prayerTime     =   intent.getLongExtra("prayer_time", -1);
        // Math.abs makes an early delivery count against the grace window the same way as a late
        // one.
        long delta          =   Math.abs(System.currentTimeMillis() - prayerTime);
        // A missing prayer_time reads as -1 and is never treated as misfired, so the alarm still
        // rings; otherwise a broadcast more than graceMillis early or late is skipped.
        boolean misfired    =   prayerTime != -1 && delta > graceMillis;
        if(!misfired) {
            Intent ringIntent =   new Intent(context, RingAlarmActivity.class);
            ringIntent.putExtra("prayer_name", prayerName);
            ringIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // Needed when launching an activity from a receiver
            context.startActivity(ringIntent);
        }
        // Rescheduling runs even for a skipped broadcast, so a stale alarm never breaks the chain
        // of future alarms.
        scheduleNextAlarm(context);     // Schedule the next alarm
    }

}
