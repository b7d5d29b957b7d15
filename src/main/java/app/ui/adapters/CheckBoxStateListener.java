/*
 * Copies the new state of a settings row's check box into its PrayerMethod's reversed flag.
 * AzanCheckBoxListener clears that flag again whenever the row's Azan box is clicked. Nothing is
 * rebound here.
 */
package app.ui.adapters;

import android.view.View;
import android.widget.CheckBox;

import app.prayer.times.PrayerMethod;

public final class CheckBoxStateListener implements View.OnClickListener {

    public final SettingsAdapter adapter;
    public final int position;

    public CheckBoxStateListener(SettingsAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      PrayerMethod item = this.adapter.getItem(this.position);
      CheckBox checkBox = (CheckBox) v;
      if (item != null) {
        item.reversed = checkBox.isChecked();
      }
    }
  }
