/*
 * Raises by one the schedule value that the edit screen's valueIndex selects, on the row whose
 * index is stored in the clicked view's tag. It then flags the activity as changed and refreshes
 * the activity's adapter. Index 5 targets seharTime when the activity has extra prayers and
 * jumuaTime otherwise. A valueIndex outside 0 to 8 changes no field but still sets hasChanges and
 * refreshes.
 */
package app.ui.adapters;

import android.view.View;

import app.prayer.times.JsonRecord;
import app.prayer.times.PrayerSchedule;

import com.galvolix.praytime.activities.DayTimeEditActivity;

public final class DayTimeIncrementListener implements View.OnClickListener {

    public final DayTimeAdapter adapter;

    public DayTimeIncrementListener(DayTimeAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
      // With no listener there is no route to the activity, so nothing happens.
      if (this.adapter.listener == null) {
        return;
      }
      // The row's tag must be an Integer index; any other type fails this cast.
      Integer index = (Integer) v.getTag();
      JsonRecord item = this.adapter.getItemAt(index);
      // Non-schedule rows are skipped and do not set hasChanges.
      if (item instanceof PrayerSchedule) {
        PrayerSchedule schedule = (PrayerSchedule) item;
        DayTimeEditActivity activity = this.adapter.listener.getActivity();
        activity.hasChanges = true;
        switch (activity.adapter.valueIndex) {
          case 0:
            schedule.zuhrTime++;
            break;
          case 1:
            schedule.azrTime++;
            break;
          case 2:
            schedule.maghribTime++;
            break;
          case 3:
            schedule.ishaTime++;
            break;
          case 4:
            schedule.ishraqTime++;
            break;
          case 5:
            if (activity.hasExtraPrayers) {
              schedule.seharTime++;
            } else {
              schedule.jumuaTime++;
            }
            break;
          case 6:
            schedule.iftarTime++;
            break;
          case 7:
            schedule.offsetA++;
            break;
          case 8:
            schedule.offsetB++;
            break;
        }
        activity.adapter.notifyDataSetChanged();
      }
    }
  }
