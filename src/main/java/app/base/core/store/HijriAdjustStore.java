/*
 * Keeps one process-wide Hijri day offset in memory and writes it to the PrayerTimeSettings
 * preferences when save is called. Callers get the shared instance from getInstance, set
 * dayOffset, then call save with any Context.
 */
package app.base.core.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's Hijri date offset in days, saved as HIJARA_DATE_ADD_VAL in PrayerTimeSettings.
 */
public class HijriAdjustStore {
    public static volatile HijriAdjustStore instance;
    public int dayOffset = 0;

    public HijriAdjustStore(){
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static HijriAdjustStore getInstance() {
        // The outer check skips the lock once an instance exists. The inner check, under the class
        // lock, stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (HijriAdjustStore.class) {
                if (instance == null) {
                    instance = new HijriAdjustStore();
                }
            }
        }
        return instance;
    }

    public void save(Context ctx) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).edit();
        edit.putInt("HIJARA_DATE_ADD_VAL", dayOffset);
        // apply writes to disk in the background, so save returns before the write ends, but later
        // reads through the same preferences already see the new value.
        edit.apply();
    }
}
