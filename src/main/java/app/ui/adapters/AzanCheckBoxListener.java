/*
 * Handles a click on a settings row's check box by switching the row's PrayerMethod between its
 * two modes and refilling a default minute offset. The special flag set here decides whether
 * MinuteEditClickListener later opens a minute wheel or a clock dialog. The modified flag, set by
 * the minute listeners, stops this class from overwriting a value the user already chose. After
 * the item changes, the adapter rebinds the row's time button and adjust box so they match the new
 * mode.
 */
package app.ui.adapters;

import android.view.View;
import android.widget.CheckBox;

import app.prayer.times.PrayerMethod;

public final class AzanCheckBoxListener implements View.OnClickListener {

    public final SettingsAdapter adapter;
    public final int position;
    public final SettingsAdapter.SettingsViewHolder holder;

    public AzanCheckBoxListener(SettingsAdapter adapter, int position, SettingsAdapter.SettingsViewHolder holder) {
      this.adapter = adapter;
      this.position = position;
      this.holder = holder;
    }

    @Override
    public void onClick(View v) {
      PrayerMethod item = this.adapter.getItem(this.position);
      CheckBox checkBox = (CheckBox) v;
      if (item != null) {
        int minutes = 0;
        // Any click here clears the reversed flag that CheckBoxStateListener sets, whichever way
        // the box now points.
        item.reversed = false;
        boolean isChecked = checkBox.isChecked();
        // default minute offset per prayer code, unless the user already changed it
        if (isChecked && !item.modified) {
          switch (item.code) {
            case 1:
            case 2:
            case 4:
            case 6:
            case 8:
              minutes = 30;
              break;
            case 3:
            case 5:
            case 9:
              minutes = 15;
              break;
            case 7:
              minutes = 3;
              break;
            default:
              break;
          }
          item.minute = minutes;
        } else if (!item.modified) {
          switch (item.code) {
            case 1:
            case 2:
            case 4:
            case 6:
            case 8:
            case 12:
              minutes = 30;
              break;
            case 3:
            case 5:
            case 9:
              minutes = 15;
              break;
            case 7:
              minutes = 3;
              break;
            case 13:
              minutes = 2;
              break;
            default:
              break;
          }
          item.minute = minutes;
        }
        item.special = isChecked;
      }
      // The row is rebound even when the item is null, so the views always reflect what the
      // adapter now holds.
      adapter.bindTimeButton(position, holder);
      adapter.bindAdjustBox(position, holder);
    }
  }
