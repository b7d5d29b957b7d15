/*
 * Lists PrayerMethod entries as setting rows, each with a name, a time button, an adjust check box
 * and a manual check box. getView reuses one SettingsViewHolder per row view, then rebinds
 * visibility, checked states, the label and the time text. On every call it also attaches fresh
 * click listeners that carry the current position. Visibility of the adjust box and the time
 * button depends on isSpecialDay together with the item's special flag. The name set depends on
 * useAlternateLabels, which the constructor reads once from a preference. bindAdjustBox and
 * bindTimeText do nothing for a null item, and bindTimeButton then only hides the button.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvolix.praytime.R;

import app.prayer.times.PrayerMethod;
import app.store.AppPreferences;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsAdapter extends ArrayAdapter<PrayerMethod> implements View.OnClickListener {
    public static class SettingsViewHolder {
        public TextView nameText;
        public Button timeButton;
        public CheckBox adjustCheckBox;
        public CheckBox manualCheckBox;
    }
    /**
     * Chooses between two name sets for codes 10, 12 and 13, and is passed to isSpecialDay; it is
     * set only in the constructor.
     */
    public boolean useAlternateLabels;

    /**
     * The adjust box is shown only when isSpecialDay holds and the item is not special; otherwise
     * it is unchecked and hidden with INVISIBLE, so it still takes up its space.
     */
    public final void bindAdjustBox(int position, SettingsViewHolder holder) {
        PrayerMethod item = getItem(position);
        if (item != null) {
            if (item.isSpecialDay(useAlternateLabels) && !item.special) {
                holder.adjustCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.adjustCheckBox.setChecked(false);
                holder.adjustCheckBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void bindTimeButton(int position, SettingsViewHolder holder) {
        PrayerMethod item = getItem(position);

        // Hidden first so a recycled view never keeps a visible button from an earlier row; it is
        // shown again only for a special day or a special item.
        holder.timeButton.setVisibility(View.INVISIBLE);
        if ((item != null) &&
                (item.isSpecialDay(useAlternateLabels) || item.special)) {
            holder.timeButton.setVisibility(View.VISIBLE);
            bindTimeText(position, holder);
        }
    }

    public final void bindTimeText(int position, SettingsViewHolder holder) {
        PrayerMethod item = getItem(position);
        if (item != null) {
            String timeText;
            // Non-special items show only an offset in minutes, so minute 5 gives "05 min";
            // special items show a clock time, so hour 6 and minute 30 give 06:30.
            if (!item.special) {
                timeText = String.format(Locale.getDefault(), "%02d min", item.minute);
            } else {
                timeText = String.format(Locale.getDefault(), "%02d:%02d", item.hour, item.minute);
            }
            holder.timeButton.setText(timeText);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsAdapter.SettingsViewHolder viewholder;
        // A new row view gets its holder built and tagged once; a recycled view returns it through
        // getTag.
        if (convertView == null) {
            viewholder = new SettingsAdapter.SettingsViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.eep_setting, parent, false);
            viewholder.nameText = (TextView) convertView.findViewById(R.id.txtNiskIkkName);
            viewholder.timeButton = (Button) convertView.findViewById(R.id.btnNiskIkkaTime);
            viewholder.adjustCheckBox = (CheckBox) convertView.findViewById(R.id.chkAdjust5Min);
            viewholder.manualCheckBox = (CheckBox) convertView.findViewById(R.id.chkManual);
            convertView.setTag(viewholder);
        } else {
            viewholder = (SettingsViewHolder) convertView.getTag();
        }
        // Runs before the checked state is set below, so when the box is hidden, the unchecking
        // done inside it is overwritten by item.reversed.
        bindAdjustBox(position, viewholder);

        PrayerMethod item = getItem(position);

        if (item != null) {
            viewholder.adjustCheckBox.setChecked(item.reversed);
            viewholder.manualCheckBox.setChecked(item.special);
            boolean computedVisibility = false;
            // Codes 0 to 13 make the manual box visible; any other code hides it.
            switch (item.code) {
            case 0:
                computedVisibility = true;
                break;
            case 1:
                computedVisibility = true;
                break;
            case 2:
                computedVisibility = true;
                break;
            case 3:
                computedVisibility = true;
                break;
            case 4:
                computedVisibility = true;
                break;
            case 5:
                computedVisibility = true;
                break;
            case 6:
                computedVisibility = true;
                break;
            case 7:
                computedVisibility = true;
                break;
            case 8:
                computedVisibility = true;
                break;
            case 9:
                computedVisibility = true;
                break;
            case 10:
                computedVisibility = true;
                break;
            case 11:
                computedVisibility = true;
                break;
            case 12:
                computedVisibility = true;
                break;
            case 13:
                computedVisibility = true;
            }

            if (computedVisibility) {
                viewholder.manualCheckBox.setVisibility(View.VISIBLE);
            } else {
                viewholder.manualCheckBox.setVisibility(View.INVISIBLE);
            }
            bindTimeButton(position, viewholder);

            // Starts empty, so a code outside 0 to 13 leaves the name blank.
            int[] array = new int[0];

            // Codes 0 to 9 come in pairs per prayer, with even codes using the azan title and odd
            // codes the iqamath title; the two branches differ only in the single titles for codes
            // 10, 12 and 13.
            if (useAlternateLabels) {
                switch (item.code) {
                case 0:
                    array = new int[] { R.string.setting_title_fajr, R.string.setting_title_azan };
                    break;
                case 1:
                    array = new int[] { R.string.setting_title_fajr, R.string.setting_title_iqamath };
                    break;
                case 2:
                    array = new int[] { R.string.setting_title_zuhr, R.string.setting_title_azan };
                    break;
                case 3:
                    array = new int[] { R.string.setting_title_zuhr, R.string.setting_title_iqamath };
                    break;
                case 4:
                    array = new int[] { R.string.setting_title_azr, R.string.setting_title_azan };
                    break;
                case 5:
                    array = new int[] { R.string.setting_title_azr, R.string.setting_title_iqamath };
                    break;
                case 6:
                    array = new int[] { R.string.setting_title_maghrib, R.string.setting_title_azan };
                    break;
                case 7:
                    array = new int[] { R.string.setting_title_maghrib, R.string.setting_title_iqamath };
                    break;
                case 8:
                    array = new int[] { R.string.setting_title_isha, R.string.setting_title_azan };
                    break;
                case 9:
                    array = new int[] { R.string.setting_title_isha, R.string.setting_title_iqamath };
                    break;
                case 10:
                    array = new int[] { R.string.setting_title_ishraq };
                    break;
                case 11:
                    array = new int[] { R.string.setting_title_jumua };
                    break;
                case 12:
                    array = new int[] { R.string.setting_title_sehar };
                    break;
                case 13:
                    array = new int[] { R.string.setting_title_iftar };
                    break;
                }
            } else {
                switch (item.code) {
                case 0:
                    array = new int[] { R.string.setting_title_fajr, R.string.setting_title_azan };
                    break;
                case 1:
                    array = new int[] { R.string.setting_title_fajr, R.string.setting_title_iqamath };
                    break;
                case 2:
                    array = new int[] { R.string.setting_title_zuhr, R.string.setting_title_azan };
                    break;
                case 3:
                    array = new int[] { R.string.setting_title_zuhr, R.string.setting_title_iqamath };
                    break;
                case 4:
                    array = new int[] { R.string.setting_title_azr, R.string.setting_title_azan };
                    break;
                case 5:
                    array = new int[] { R.string.setting_title_azr, R.string.setting_title_iqamath };
                    break;
                case 6:
                    array = new int[] { R.string.setting_title_maghrib, R.string.setting_title_azan };
                    break;
                case 7:
                    array = new int[] { R.string.setting_title_maghrib, R.string.setting_title_iqamath };
                    break;
                case 8:
                    array = new int[] { R.string.setting_title_isha, R.string.setting_title_azan };
                    break;
                case 9:
                    array = new int[] { R.string.setting_title_isha, R.string.setting_title_iqamath };
                    break;
                case 10:
                    array = new int[] { R.string.setting_title_rise };
                    break;
                case 11:
                    array = new int[] { R.string.setting_title_jumua };
                    break;
                case 12:
                    array = new int[] { R.string.setting_title_tarawih };
                    break;
                case 13:
                    array = new int[] { R.string.setting_title_eid };
                    break;
                }
            }
            // Each title is followed by a space, including the last one, so code 0 yields the fajr
            // title, a space, the azan title and a trailing space.
            StringBuilder builder = new StringBuilder();
            for (int title : array) {
                builder.append(convertView.getContext().getString(title)).append(" ");
            }
            viewholder.nameText.setText(builder.toString());
        }
        // New listeners are attached on every bind and replace the old ones, so a recycled view
        // reports its current position rather than the one it was first built for.
        viewholder.adjustCheckBox.setOnClickListener(new CheckBoxStateListener(this, position));
        viewholder.manualCheckBox.setOnClickListener(new AzanCheckBoxListener(this, position, viewholder));
        // Sets the button text again whatever its visibility, so even a hidden button holds the
        // current item's time.
        bindTimeText(position, viewholder);
        viewholder.timeButton.setOnClickListener(new MinuteEditClickListener(this, position, parent, viewholder));
        return convertView;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The preference is read once here, so a change to it only takes effect in a newly created
     * adapter.
     */
    public SettingsAdapter(ArrayList<PrayerMethod> methods, Context context) {
        super(context, R.layout.eep_setting, methods);
        useAlternateLabels = AppPreferences.getInstance().isHardwareVersionEndingInOne(context);
    }
}
