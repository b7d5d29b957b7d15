/*
 * Saves one alarm on/off switch to settings, then rebuilds the scheduled alarm from all saved
 * switches and redraws the alarm settings screen. The switch's tag picks which setting key is
 * written, so each switch must carry its own index as its tag.
 */
package app.activity.tasks;

import android.widget.CompoundButton;

import app.store.AlarmHelper;
import app.util.TextHelper;

import com.galvolix.praytime.activities.AlarmSettings;
import com.galvolix.praytime.utils.AlarmReceiver;

public final class AlarmToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final AlarmSettings activity;

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      AlarmSettings activity = this.activity;
      // The tag must be an Integer; a switch with no tag throws NullPointerException when it is
      // unboxed, and a tag of any other type throws ClassCastException.
      int index = (Integer) button.getTag();
      Boolean enabled = isChecked;
      // Tags 0 to 8 map to the per-prayer enable keys and tag 9 to the random-alarm key. For
      // example, tag 3 switched on writes true under MAG_ALARM_ENABLE. Any other tag saves
      // nothing, but the alarm is still rebuilt below.
      switch (index) {
         case 0:
            TextHelper.getSettings().putBooleanSetting(activity, "SUB_ALARM_ENABLE", enabled);
            break;
         case 1:
            TextHelper.getSettings().putBooleanSetting(activity, "SUH_ALARM_ENABLE", enabled);
            break;
         case 2:
            TextHelper.getSettings().putBooleanSetting(activity, "ASR_ALARM_ENABLE", enabled);
            break;
         case 3:
            TextHelper.getSettings().putBooleanSetting(activity, "MAG_ALARM_ENABLE", enabled);
            break;
         case 4:
            TextHelper.getSettings().putBooleanSetting(activity, "ISH_ALARM_ENABLE", enabled);
            break;
         case 5:
            TextHelper.getSettings().putBooleanSetting(activity, "RIS_ALARM_ENABLE", enabled);
            break;
         case 6:
            TextHelper.getSettings().putBooleanSetting(activity, "JUM_ALARM_ENABLE", enabled);
            break;
         case 7:
            TextHelper.getSettings().putBooleanSetting(activity, "SEH_ALARM_ENABLE", enabled);
            break;
         case 8:
            TextHelper.getSettings().putBooleanSetting(activity, "IFT_ALARM_ENABLE", enabled);
            break;
         case 9:
            TextHelper.getSettings().putBooleanSetting(activity, "IS_RANDOM_ALARM", enabled);
            break;
         default:
            break;
      }
      AlarmReceiver receiver = new AlarmReceiver();
      // Reads the states back after saving, so an alarm stays scheduled while any prayer alarm is on.
      boolean alarmEnabled = AlarmHelper.getInstance().isAnyAlarmEnabled(activity);
      // The alarm is always cancelled before any new scheduling. As a result, the alarm left
      // afterwards depends only on the saved switches, and none is scheduled when every switch is
      // off.
      receiver.cancelAlarm(activity);
      if (alarmEnabled) {
         receiver.scheduleNextAlarm(activity);
      }
      // Redraws the screen so that it shows the values just saved.
      activity.refreshViews();
   }

   public AlarmToggleListener(AlarmSettings activity) {
      this.activity = activity;
   }
}
