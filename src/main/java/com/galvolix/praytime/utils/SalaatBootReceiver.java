package com.galvolix.praytime.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot, so the next prayer alarm is scheduled again after boot.
 * AlarmReceiver enables this receiver while an alarm is scheduled.
 */
public class SalaatBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. A fresh AlarmReceiver computes the next alarm from the
        // saved switches and chart.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new AlarmReceiver().scheduleNextAlarm(context);
        }
    }
}
