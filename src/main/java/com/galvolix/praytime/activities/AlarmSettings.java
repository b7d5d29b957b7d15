/*
 * Shows ten alarm switches, each tagged with its alarm index 0 to 9. The first nine are labelled
 * from the prayer schedule and the last as the random alarm, and rows 6 to 8 are hidden unless the
 * hardware version ends in one. refreshViews sets the checked states from AlarmHelper and the
 * ringtone label from the saved name. The ringtone dialog fills ringtones and passes row picks, OK
 * and Cancel to three separate listeners that share this activity's preview and selection fields.
 */
package com.galvolix.praytime.activities;

import android.app.AlertDialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.activity.tasks.AlarmStopListener;
import app.activity.tasks.AlarmToggleListener;
import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.RingtoneSaveListener;
import app.activity.tasks.RingtoneSelectListener;
import app.prayer.times.PrayerSchedule;
import app.store.AlarmHelper;
import app.store.AppPreferences;

import com.galvolix.praytime.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A switch for each prayer alarm and the random alarm (tags 0 to 9), and the ringtone choice.
 */
public class AlarmSettings extends BaseBluetoothActivity {

    /**
     * An index into this array is the alarm index: the tag set on each switch, the value passed to
     * AlarmHelper.isAlarmEnabled, and how the test finds a switch.
     */
    public static final int[] switchIds = {
            R.id.switchAlarm0, R.id.switchAlarm1, R.id.switchAlarm2, R.id.switchAlarm3, R.id.switchAlarm4,
            R.id.switchAlarm5, R.id.switchAlarm6, R.id.switchAlarm7, R.id.switchAlarm8, R.id.switchAlarm9
    };

    public MediaPlayer mediaPlayer;
    public Uri selectedRingtone;
    public String selectedRingtoneName;
    // The device's alarm ringtones, title to Uri, in the order RingtoneManager lists them.
    public final Map<String, Uri> ringtones = new LinkedHashMap<>();
    public boolean hardwareEndsInOne;
    public TextView ringtoneNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);
        setTitle(R.string.activity_title_alarm_settings);
        // Read once at creation and used for both the labels and the hidden rows, so a version
        // change shows only on a newly created screen.
        hardwareEndsInOne = AppPreferences.getInstance().isHardwareVersionEndingInOne(this);
        ringtoneNameText = findViewById(R.id.txtRingtoneName);

        for (int i = 0; i < switchIds.length; i++) {
            Switch alarmSwitch = findViewById(switchIds[i]);
            // The tag lets code that holds only the Switch recover which alarm it is, since one
            // listener serves all ten.
            alarmSwitch.setTag(i);
            // Index 9 has no schedule title, so it takes the random alarm string. Index 5, for
            // example, reads Sunrise or Ishraq depending on the hardware version, as the test
            // checks.
            alarmSwitch.setText(i < 9 ? PrayerSchedule.getSettingTitle(i, hardwareEndsInOne, this)
                    : getString(R.string.setting_title_random_alarm));
            // Rows 7 to 9 show only for hardware versions ending in one, as on the main screen.
            if (i >= 6 && i <= 8 && !hardwareEndsInOne) {
                alarmSwitch.setVisibility(View.GONE);
            }
        }
        // The saved states are shown before the listeners are set, so showing them saves nothing.
        refreshViews();
        AlarmToggleListener listener = new AlarmToggleListener(this);
        for (int id : switchIds) {
            ((Switch) findViewById(id)).setOnCheckedChangeListener(listener);
        }
    }

    public void refreshViews() {
        // When called again after onCreate, as from the dismiss listener, setChecked runs the
        // attached toggle listener for any switch whose state differs.
        for (int i = 0; i < switchIds.length; i++) {
            ((Switch) findViewById(switchIds[i])).setChecked(AlarmHelper.getInstance().isAlarmEnabled(i, this));
        }
        String name = AppPreferences.getInstance().getStringSetting(this, "RINGTONE_SELECTED_NAME");
        // With no saved name the none string is shown, which the test reads as Default alarm
        // sound.
        if (name != null) {
            ringtoneNameText.setText(name);
        } else {
            ringtoneNameText.setText(R.string.alarm_ringtone_none);
        }
    }

    /**
     * Lists the alarm ringtones; a pick previews it, OK saves it and Cancel keeps the saved one.
     */
    public void onSelectRingtoneClick(View v) {
        // Cleared first so entries from an earlier opening don't remain. Titles are keys, so two
        // ringtones with the same title keep only the later Uri, at the first one's position.
        ringtones.clear();
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = manager.getCursor();
        while (cursor.moveToNext()) {
            // getRingtoneUri takes the cursor's current position, so each Uri belongs to the row
            // whose title was just read.
            ringtones.put(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), manager.getRingtoneUri(cursor.getPosition()));
        }
        // Built from the map's insertion order, so a dialog row index names the same title in the
        // list the select listener is given.
        List<String> names = new ArrayList<>(ringtones.keySet());
        // Reset on every opening, so OK pressed before any pick starts from no selection rather
        // than an earlier one.
        selectedRingtone = null;
        selectedRingtoneName = null;
        // A checked item of -1 opens the list with no row preselected.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_select_ringtone)
                .setSingleChoiceItems(names.toArray(new String[0]), -1, new RingtoneSelectListener(this, names))
                .setPositiveButton("OK", new RingtoneSaveListener(this))
                .setNegativeButton("Cancel", new AlarmStopListener(this))
                .create();
        // Every dismissal, by OK or Cancel, re-reads the saved settings, so the label shows the
        // saved name and not the last previewed one.
        dialog.setOnDismissListener(d -> refreshViews());
        dialog.show();
    }
}
