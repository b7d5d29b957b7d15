/*
 * Ends a ringing alarm after its timeout: it stops playback, then clicks the stop button so the
 * button's own handler runs as if pressed.
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.RingAlarmActivity;

public final class RingAlarmStopTask implements Runnable {
    public final RingAlarmActivity activity;

    public RingAlarmStopTask(RingAlarmActivity ringAlarmActivity) {
        this.activity = ringAlarmActivity;
    }

    @Override
    public final void run() {
        RingAlarmActivity ringAlarmActivity = this.activity;
        ringAlarmActivity.stopPlayback(false);
        ringAlarmActivity.stopButton.performClick();
    }
}
