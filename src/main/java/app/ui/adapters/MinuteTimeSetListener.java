/*
 * Stores the time picked in the clock dialog on the settings item and redraws only the row's time
 * text. Setting modified stops AzanCheckBoxListener from replacing the minute with a default on
 * the next check box click.
 */
package app.ui.adapters;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.prayer.times.PrayerMethod;

public final class MinuteTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final SettingsAdapter adapter;
    public final int position;
    public final SettingsAdapter.SettingsViewHolder holder;

    public MinuteTimeSetListener(SettingsAdapter adapter, int position, SettingsAdapter.SettingsViewHolder holder) {
      this.adapter = adapter;
      this.position = position;
      this.holder = holder;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      PrayerMethod item = this.adapter.getItem(this.position);
      if (item != null) {
        item.hour = hourOfDay;
        item.minute = minute;
        item.modified = true;
        this.adapter.bindTimeText(this.position, this.holder);
      }
    }
  }
