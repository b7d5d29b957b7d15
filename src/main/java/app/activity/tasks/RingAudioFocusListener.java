/*
 * Reacts to audio focus changes while an alarm rings. A permanent loss stops playback, releases
 * focus and closes the screen. A regain resumes the player and restarts the auto-stop countdown.
 */
package app.activity.tasks;

import android.media.AudioManager;

import com.galvolix.praytime.activities.RingAlarmActivity;

public final class RingAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final RingAlarmActivity activity;

    public RingAudioFocusListener(RingAlarmActivity ringAlarmActivity) {
        this.activity = ringAlarmActivity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        RingAlarmActivity ringAlarmActivity = this.activity;
        // Transient losses are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            ringAlarmActivity.stopPlayback(true);
            ringAlarmActivity.releaseAudioFocus();
            ringAlarmActivity.finish();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            ringAlarmActivity.player.start();
            // Each gain replaces the pending auto-stop with a fresh one after timeoutMs.
            ringAlarmActivity.stopButton.removeCallbacks(ringAlarmActivity.timeoutTask);
            // Stored back on the activity so a later gain removes this exact task; e.g. with
            // timeoutMs 60000, a regain at 20 s moves the stop to 80 s.
            ringAlarmActivity.stopButton.postDelayed(ringAlarmActivity.timeoutTask = new RingAlarmStopTask (ringAlarmActivity), ringAlarmActivity.timeoutMs);
        }
    }


}
