/*
 * Opens the editor for a settings row's time. Ordinary items get a minute wheel starting at 0, and
 * special items, the state AzanCheckBoxListener sets from the check box, get a clock dialog. Both
 * editors write back through MinuteValueChangeListener or MinuteTimeSetListener. Those listeners
 * mark the item modified and refresh the row's time text, so the dialogs themselves need no result
 * handling.
 */
package app.ui.adapters;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import app.prayer.times.PrayerMethod;

import com.galvolix.praytime.R;

public final class MinuteEditClickListener implements View.OnClickListener {

    public final SettingsAdapter adapter;
    public final int position;
    public final ViewGroup parent;
    public final SettingsAdapter.SettingsViewHolder holder;

    public MinuteEditClickListener(SettingsAdapter adapter, int position, ViewGroup parent, SettingsAdapter.SettingsViewHolder holder) {
      this.adapter = adapter;
      this.position = position;
      this.parent = parent;
      this.holder = holder;
    }

    @Override
    public void onClick(View v) {
      PrayerMethod item = this.adapter.getItem(this.position);
      if (item != null) {
        if (!item.special) {
          AlertDialog.Builder builder = new AlertDialog.Builder(this.parent.getContext());
          LayoutInflater inflater = (LayoutInflater) this.parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.number_picker_dialog, this.parent, false);
            builder.setTitle(this.holder.nameText.getText());
            builder.setMessage("Select minute difference");
            builder.setView(dialogView);
            NumberPicker numberPicker = dialogView.findViewById(R.id.dialog_number_picker);
            // The range is set before the value, so setValue is checked against this range. Code
            // 12 allows up to 99 minutes and every other code 59, so a stored 75 shows as 75 only
            // for code 12.
            numberPicker.setMaxValue(item.code == 12 ? 99 : 59);
            numberPicker.setMinValue(0);
            numberPicker.setValue(item.minute);
            // With wrapping off, the wheel stops at 0 and at the maximum instead of rolling over.
            numberPicker.setWrapSelectorWheel(false);
            // Each wheel step is saved as it happens, so the last value shown is kept however the
            // dialog closes.
            numberPicker.setOnValueChangedListener(new MinuteValueChangeListener(this.adapter, this.position, this.holder));
            // Done only dismisses the dialog, because the value is already stored.
            builder.setPositiveButton("Done", NoOpDialogClickListener.INSTANCE);
            builder.create().show();
          }
        } else {
          // The last argument false gives a 12-hour clock; the picker starts at the item's stored
          // hour and minute.
          new TimePickerDialog(this.parent.getContext(), new MinuteTimeSetListener(this.adapter, this.position, this.holder), item.hour, item.minute, false).show();
        }
      }
    }
  }
