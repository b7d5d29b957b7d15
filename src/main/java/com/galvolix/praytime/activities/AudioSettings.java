/*
 * Reads two checkboxes and sends their states to the display through HardwareCommander on a
 * background thread, then posts a confirmation back to the main thread.
 */
package com.galvolix.praytime.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.SettingsUpdatedRunnable;
import app.store.HardwareCommander;

import com.galvolix.praytime.R;

/**
 * Turns the display's buzzer and vibration on or off.
 */
public class AudioSettings extends BaseBluetoothActivity {

    public CheckBox buzzerCheck;
    public CheckBox vibrationCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_settings);
        setTitle(R.string.activity_title_audio_settings);
        buzzerCheck = findViewById(R.id.chkBuzzer);
        vibrationCheck = findViewById(R.id.chkVibration);
    }

    /**
     * Sends both settings off the main thread, with an ack awaited between them, then confirms.
     */
    public void onSendAudioSettingsClick(View v) {
        // Both states are read on the main thread before the background task starts, so the task
        // doesn't touch the views.
        boolean buzzer = buzzerCheck.isChecked();
        boolean vibration = vibrationCheck.isChecked();
        // AsyncTask.execute runs on the serial executor, so a second click queues behind the first
        // rather than interleaving commands.
        AsyncTask.execute(() -> {
            HardwareCommander commander = HardwareCommander.getInstance();
            commander.setVibrationEnabled(vibration);
            // The buzzer command is held until the display acknowledges the vibration command, so
            // the two never overlap on the link.
            commander.waitAck();
            commander.setBuzzerEnabled(buzzer);
            runOnUiThread(new SettingsUpdatedRunnable(this));
        });
    }
}
