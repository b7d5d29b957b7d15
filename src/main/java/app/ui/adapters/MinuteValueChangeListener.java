/*
 * Saves each minute wheel step to the settings item as it happens and redraws the row's time text.
 * Marking the item modified keeps AzanCheckBoxListener's defaults from overwriting the chosen
 * minute later. The item's hour is left untouched.
 */
package app.ui.adapters;

import android.widget.NumberPicker;

import app.prayer.times.PrayerMethod;

public final class MinuteValueChangeListener implements NumberPicker.OnValueChangeListener {

    public final SettingsAdapter adapter;
    public final int position;
    public final SettingsAdapter.SettingsViewHolder holder;

    public MinuteValueChangeListener(SettingsAdapter adapter, int position, SettingsAdapter.SettingsViewHolder holder) {
      this.adapter = adapter;
      this.position = position;
      this.holder = holder;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
      PrayerMethod item = this.adapter.getItem(this.position);
      if (item != null) {
        item.modified = true;
        item.minute = newVal;
        this.adapter.bindTimeText(this.position, this.holder);
      }
    }
  }
