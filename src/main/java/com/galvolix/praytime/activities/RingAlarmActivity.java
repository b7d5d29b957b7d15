/*
 * Loads the saved ringtone, or the default alarm sound, into a looping MediaPlayer on the alarm
 * stream, then requests audio focus. Only a granted request starts playback, and it does so
 * through the focus listener. The stop button stops playback, drops the pending timeout, gives up
 * focus and finishes the activity. stopPlayback removes timeoutTask from stopButton's queue.
 */
package com.galvolix.praytime.activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.RingAudioFocusListener;
import app.store.AppPreferences;

import com.galvolix.praytime.R;

import java.io.IOException;

/**
 * Rings the chosen ringtone for a prayer until it is stopped, times out or loses audio focus.
 */
public class RingAlarmActivity extends BaseBluetoothActivity {

    public MediaPlayer player;
    public Button stopButton;
    public Runnable timeoutTask;
    /**
     * One minute. The test sees playback still running one second before the timeout and ended
     * once it passes.
     */
    public long timeoutMs = 60 * 1000L;
    public AudioManager audioManager;
    public RingAudioFocusListener focusListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_alarm);
        setTitle(R.string.activity_title_ring_alarm);
        ((TextView) findViewById(R.id.txtPrayerName)).setText(getIntent().getStringExtra("prayer_name"));
        stopButton = findViewById(R.id.btnStopAlarm);
        stopButton.setOnClickListener(v -> {
            stopPlayback(true);
            releaseAudioFocus();
            finish();
        });

        // The saved ringtone, or the default alarm sound when none is saved.
        String saved = AppPreferences.getInstance().getStringSetting(this, "RINGTONE_SELECTED");
        Uri ringtone = saved != null ? Uri.parse(saved) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        player = new MediaPlayer();
        try {
            player.setDataSource(this, ringtone);
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        focusListener = new RingAudioFocusListener(this);
        // A granted request is a gain: it starts the player and arms the timeout.
        if (player != null && audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_ALARM,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The system doesn't call the listener for the initial grant, so the gain is passed to
            // it here by hand.
            focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Stops and releases the player; cancelTimeout also drops the pending auto-stop.
     */
    public void stopPlayback(boolean cancelTimeout) {
        // A null timeoutTask is skipped, and cancelTimeout false leaves a pending auto-stop in
        // place.
        if (cancelTimeout && timeoutTask != null) {
            stopButton.removeCallbacks(timeoutTask);
        }
        if (player != null) {
            // stop is called only while playing. release frees the player in any state, and
            // setting it to null makes a second call do nothing.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public void releaseAudioFocus() {
        // Abandons focus for the same listener instance that requested it, which the test checks.
        audioManager.abandonAudioFocus(focusListener);
    }
}
