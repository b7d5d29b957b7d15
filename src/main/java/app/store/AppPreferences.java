/*
 * Reads and writes single values in the private SharedPreferences file PrayerTimeSettings through
 * one lazily created instance. A read of an absent key falls back to false or null. Writes use
 * apply, so they reach disk asynchronously, while later reads in the same process already see the
 * new value.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public static volatile AppPreferences instance;
    public AppPreferences(){
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }
    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * A stored version below 1, including the default 0 when nothing was saved, is treated as 20,
     * which ends in 0 and gives false. A stored 31 gives 31 % 10 = 1, which is true.
     */
    public boolean isHardwareVersionEndingInOne(Context ctx)
    {
        int lastHwVersion = ctx.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).getInt("LastConnectedHardwareVersion", 0);
        if(lastHwVersion<1)
            lastHwVersion = 20;
        return lastHwVersion % 10 == 1;
    }
    public Boolean getBooleanSetting(Context ctx, String name )
    {
        return ctx.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).getBoolean(name, false);
    }
    public String getStringSetting(Context ctx, String name )
    {
        return ctx.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).getString(name, null);
    }

    public void putBooleanSetting(Context ctx, String name, boolean val)
    {
        SharedPreferences.Editor edit = ctx.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).edit();
        edit.putBoolean(name, val);
        edit.apply();
    }

    public void putStringSetting(Context ctx, String name, String value)
    {
        SharedPreferences.Editor edit = ctx.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).edit();
        edit.putString(name, value);
        edit.apply();
    }

}
