/*
 * Reports whether each alarm kind is switched on by reading a boolean through AppPreferences,
 * where a key that was never written reads as false. One lazily created instance is handed out by
 * getInstance. isAnyAlarmEnabled combines the per-alarm getters, and isAlarmEnabled selects one of
 * them by list position.
 */
package app.store;

import android.content.Context;

public class AlarmHelper {
    public static volatile AlarmHelper instance;
    public AlarmHelper(){
        // The public constructor throws once an instance exists, so only getInstance should
        // create one.
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }
    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each building an instance. The volatile
     * field makes the finished object visible to other threads.
     */
    public static AlarmHelper getInstance() {
        if (instance == null) {
            synchronized (AlarmHelper.class) {
                if (instance == null) {
                    instance = new AlarmHelper();
                }
            }
        }
        return instance;
    }

    public Boolean isSunsetAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "SUB_ALARM_ENABLE");
    }
    public Boolean isSuhurAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "SUH_ALARM_ENABLE");
    }
    public Boolean isAsrAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "ASR_ALARM_ENABLE");
    }
    public Boolean isMaghribAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "MAG_ALARM_ENABLE");
    }
    public Boolean isIshaAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "ISH_ALARM_ENABLE");
    }
    public Boolean isSunriseAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "RIS_ALARM_ENABLE");
    }
    public Boolean isJumuahAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "JUM_ALARM_ENABLE");
    }
    public Boolean isSehriAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "SEH_ALARM_ENABLE");
    }
    public Boolean isRandomAlarmEnabled(Context ctx)
    {
        return AppPreferences.getInstance().getBooleanSetting(ctx, "IS_RANDOM_ALARM");
    }
    /**
     * Returns true at the first enabled alarm, checking the eight named alarms and then the
     * IFT_ALARM_ENABLE key. The random-alarm flag is not checked, so when it alone is on the
     * result is false.
     */
    public Boolean isAnyAlarmEnabled(Context ctx)
    {
        if(isSunsetAlarmEnabled(ctx))
            return true;
        if(isSuhurAlarmEnabled(ctx))
            return true;
        if(isAsrAlarmEnabled(ctx))
            return true;
        if(isMaghribAlarmEnabled(ctx))
            return true;
        if(isIshaAlarmEnabled(ctx))
            return true;
        if(isSunriseAlarmEnabled(ctx))
            return true;
        if(isJumuahAlarmEnabled(ctx))
            return true;
        if(isSehriAlarmEnabled(ctx))
            return true;
        if(AppPreferences.getInstance().getBooleanSetting(ctx, "IFT_ALARM_ENABLE"))
            return true;
        return false;
    }

    /**
     * Maps a list position to its alarm flag. Positions 0 to 8 follow the order used in
     * isAnyAlarmEnabled and 9 is the random-alarm flag; any other position, negatives included,
     * gives false. For example, position 3 reads MAG_ALARM_ENABLE.
     */
    public Boolean isAlarmEnabled(int position, Context ctx)
    {
        switch(position){
            case 0: return isSunsetAlarmEnabled(ctx);
            case 1: return isSuhurAlarmEnabled(ctx);
            case 2: return isAsrAlarmEnabled(ctx);
            case 3: return isMaghribAlarmEnabled(ctx);
            case 4: return isIshaAlarmEnabled(ctx);
            case 5: return isSunriseAlarmEnabled(ctx);
            case 6: return isJumuahAlarmEnabled(ctx);
            case 7: return isSehriAlarmEnabled(ctx);
            case 8: return AppPreferences.getInstance().getBooleanSetting(ctx, "IFT_ALARM_ENABLE");
            case 9: return isRandomAlarmEnabled(ctx);
            default: return false;
        }
    }
}
