/*
 * Robolectric tests that drive the alarm flow end to end: the alarm settings screen opened from
 * the main menu, AlarmReceiver scheduling through AlarmManager, ringing in RingAlarmActivity, and
 * the boot receiver. setUp clears PrayerTimeSettings, starts the local chart server, stores the
 * central chart as time.csv, installs a media provider with two alarm sounds and registers them as
 * playable. setLocalTime shifts the default time zone so that now falls in a chosen local minute,
 * and it picks today's chart row. prayerTime turns that row into expected trigger times, and
 * assertScheduled checks the single pending alarm against them.
 */
package com.galvolix.praytime;

import static com.galvolix.praytime.Screens.findButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.store.ChartFileReader;

import com.galvolix.praytime.activities.AlarmSettings;
import com.galvolix.praytime.activities.MenuActivity;
import com.galvolix.praytime.activities.RingAlarmActivity;
import com.galvolix.praytime.utils.AlarmReceiver;
import com.galvolix.praytime.utils.SalaatBootReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.ChartServer;

/** Jobs 9 and 10: alarm settings, scheduling, ringing and rescheduling after boot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /**
     * These match the _id values 1 and 2 that MediaProvider returns for Adhan and Bell.
     */
    static final Uri ADHAN = Uri.parse("content://media/internal/audio/media/1");
    static final Uri BELL = Uri.parse("content://media/internal/audio/media/2");

    Context context;
    SharedPreferences prefs;
    String[] todayRow;
    /**
     * Restored in tearDown because setLocalTime changes the JVM-wide default zone.
     */
    TimeZone savedZone;

    /** The media provider RingtoneManager asks for the alarm sounds: two internal ones. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only internal-storage queries get rows, so any other query returns an empty cursor
            // and the ringtone dialog lists exactly two sounds.
            if (uri.toString().contains("internal")) {
                cursor.addRow(row(columns, 1, "Adhan"));
                cursor.addRow(row(columns, 2, "Bell"));
            }
            return cursor;
        }
        static Object[] row(String[] columns, long id, String title) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Only _id and columns starting with title get values, and every other requested
                // column is null. For example, columns {_id, title, title_key} give {1, Adhan,
                // Adhan}.
                row[i] = columns[i].equals("_id") ? (Object) id : columns[i].startsWith("title") ? title : null;
            }
            return row;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE);
        // commit rather than apply, so the clear is finished before anything in the test reads the
        // preferences.
        prefs.edit().clear().commit();
        ChartServer.start();
        ChartServer.pointAppHere(context);
        savedZone = TimeZone.getDefault();
        // The path is relative to the working directory the tests run in.
        String chart = new String(Files.readAllBytes(Paths.get("stubs/server/pub/times/central.csv")), StandardCharsets.UTF_8);
        // writeFile stores the string serialized, the same form readFromFile hands back in
        // setLocalTime.
        ChartFileReader.getInstance().writeFile(context, chart, "time.csv");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        for (Uri sound : new Uri[] {ADHAN, BELL, Settings.System.DEFAULT_ALARM_ALERT_URI}) {
            // MediaInfo(5000, 0) is a 5000 ms sound with no preparation delay, so prepare and
            // start succeed for the two sounds and the default alarm URI.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        // Every test starts at local noon unless it moves the clock again.
        setLocalTime(12 * 60);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Moves the default time zone (by whole minutes) so that the local time is now within the given minute of the day. */
    void setLocalTime(int minuteOfDay) {
        long day = Duration.ofDays(1).toMillis();
        // Takes the gap from now's UTC time of day to the target, modulo a day, and rounds it up
        // to a whole minute, so the local time lands inside the target minute. For example, now
        // 10:00:30 UTC and target 720 (12:00): the gap is 1 h 59 m 30 s, which rounds up to 2 h,
        // giving a local time of 12:00:30.
        long offset = (Math.floorMod(minuteOfDay * 60000L - System.currentTimeMillis(), day) + 59999) / 60000 * 60000;
        // Offsets above half a day are taken a day lower to stay within ±12 h. For example, +20 h
        // becomes -4 h, which gives the same local time of day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Local"));
        Calendar cal = Calendar.getInstance();
        String chart = (String) ChartFileReader.readFromFile(context, "time.csv");
        // Rows are indexed by day of month plus 32 times Calendar's zero-based month. For example,
        // 5 March is row 5 + 2*32 = 69.
        todayRow = chart.split("\n")[cal.get(Calendar.DAY_OF_MONTH) + cal.get(Calendar.MONTH) * 32].trim().split(",");
    }

    /** The local time of a prayer (0 fajr .. 5 sunrise) in today's chart row, days ahead. */
    long prayerTime(int prayer, int daysAhead) {
        // Columns from index 2 hold minutes after midnight, so prayer 1 (Zuhr) is column 3. For
        // example, 750 gives 12:30.
        int minutes = Integer.parseInt(todayRow[prayer + 2]);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
        cal.set(Calendar.MINUTE, minutes % 60);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A day ahead still uses today's minutes, so an expected time for tomorrow is today's row
        // value on tomorrow's date.
        cal.add(Calendar.DAY_OF_YEAR, daysAhead);
        return cal.getTimeInMillis();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Asserts that exactly one alarm is pending, for the prayer and time given, and returns its broadcast. */
    Intent assertScheduled(String prayer, long time) {
        // Exactly one alarm means each reschedule replaced the earlier one rather than adding
        // another.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(time, alarm.getTriggerAtMs());
        // The receiver also stores the trigger time in preferences, and it must match the alarm.
        assertEquals(time, prefs.getLong("next_alarm_time", -1));
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(prayer, intent.getStringExtra("prayer_name"));
        // The boot receiver must stay enabled while an alarm is pending.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        return intent;
    }

    int bootReceiverState() {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, SalaatBootReceiver.class));
    }

    void enable(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.putBoolean(key, true);
        }
        editor.commit();
    }

    /** Opens the alarm settings the way a user does: the main screen's Alarm Settings button. */
    AlarmSettings openAlarmSettings() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        findButton(menu.getWindow().getDecorView(), menu.getString(R.string.btn_alarm_settings)).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(AlarmSettings.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the screen is built from the intent the
        // menu produced.
        return Robolectric.buildActivity(AlarmSettings.class, started).setup().get();
    }

    static Switch alarmSwitch(AlarmSettings screen, int index) {
        return screen.findViewById(AlarmSettings.switchIds[index]);
    }

    @Test
    public void switchesScheduleTheNextEnabledPrayerAndAllOffCancels() {
        AlarmSettings screen = openAlarmSettings();
        // Index 2 is Asr, still ahead of noon today.
        alarmSwitch(screen, 2).performClick();
        assertTrue(prefs.getBoolean("ASR_ALARM_ENABLE", false));
        assertScheduled("Asr", prayerTime(2, 0));

        // With Zuhr also on, the single alarm moves to Zuhr, the earlier of the two.
        alarmSwitch(screen, 1).performClick();
        assertTrue(prefs.getBoolean("SUH_ALARM_ENABLE", false));
        assertScheduled("Zuhr", prayerTime(1, 0));

        // Switching one off while another stays on keeps the other's alarm.
        alarmSwitch(screen, 1).performClick();
        assertFalse(prefs.getBoolean("SUH_ALARM_ENABLE", true));
        assertScheduled("Asr", prayerTime(2, 0));

        alarmSwitch(screen, 2).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // With every switch off, the stored time becomes 0 and the boot receiver is disabled.
        assertEquals(0L, prefs.getLong("next_alarm_time", -1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void screenShowsSavedStatesAndRows7To9ByHardwareVersion() {
        // Written straight to preferences before the screen opens, so only refreshViews can check
        // the switches.
        enable("ASR_ALARM_ENABLE", "IS_RANDOM_ALARM");
        AlarmSettings screen = openAlarmSettings();
        for (int i = 0; i < 10; i++) {
            // Only 2 (Asr) and 9 (random) are checked. Only indices below 6 and index 9 are
            // visible.
            assertEquals("switch " + i, i == 2 || i == 9, alarmSwitch(screen, i).isChecked());
            assertEquals("switch " + i, i < 6 || i == 9 ? View.VISIBLE : View.GONE, alarmSwitch(screen, i).getVisibility());
        }
        assertEquals("Sunrise", alarmSwitch(screen, 5).getText().toString());
        assertEquals("Random alarm", alarmSwitch(screen, 9).getText().toString());
        // Showing the saved states schedules nothing.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // A hardware version of 21 ends in one, so a newly opened screen shows rows 6 to 8 and
        // relabels index 5.
        prefs.edit().putInt("LastConnectedHardwareVersion", 21).commit();
        screen = openAlarmSettings();
        for (int i = 6; i < 9; i++) {
            assertEquals(View.VISIBLE, alarmSwitch(screen, i).getVisibility());
        }
        assertEquals("Ishraq", alarmSwitch(screen, 5).getText().toString());
        assertEquals("Sehar", alarmSwitch(screen, 7).getText().toString());
    }

    @Test
    public void theNextAlarmIsTheEarliestEnabledTimeTodayElseTomorrow() {
        AlarmReceiver receiver = new AlarmReceiver();
        // Sunrise comes after isha among the indices but is the earliest time after 04:00.
        setLocalTime(4 * 60);
        enable("SUH_ALARM_ENABLE", "RIS_ALARM_ENABLE");
        receiver.scheduleNextAlarm(context);
        assertScheduled("Sunrise", prayerTime(5, 0));

        // After isha every enabled time has passed: the earliest of them, tomorrow.
        setLocalTime(23 * 60 + 30);
        receiver.scheduleNextAlarm(context);
        assertScheduled("Sunrise", prayerTime(5, 1));
        // Fajr comes before Sunrise, so enabling it moves tomorrow's alarm to Fajr.
        enable("SUB_ALARM_ENABLE");
        receiver.scheduleNextAlarm(context);
        assertScheduled("Fajr", prayerTime(0, 1));

        // Without a chart nothing can be scheduled.
        alarms().getNextScheduledAlarm(); // drops the one above
        // With time.csv gone the receiver has no times to read.
        context.deleteFile("time.csv");
        receiver.scheduleNextAlarm(context);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void deliveredAlarmRingsTheChosenRingtoneUntilStopped() {
        prefs.edit().putString("RINGTONE_SELECTED", BELL.toString()).putString("RINGTONE_SELECTED_NAME", "Bell").commit();
        enable("SUH_ALARM_ENABLE");
        // One minute before Zuhr, so Zuhr is the next enabled time today.
        setLocalTime(Integer.parseInt(todayRow[3]) - 1);
        new AlarmReceiver().scheduleNextAlarm(context);
        Intent fired = assertScheduled("Zuhr", prayerTime(1, 0));

        // The scheduled intent is delivered by hand, standing in for the alarm firing.
        new AlarmReceiver().onReceive(context, fired);
        // The receiver starts the ringing screen from the application context, so the start is
        // recorded there.
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingAlarmActivity.class.getName(), ring.getComponent().getClassName());
        RingAlarmActivity ringing = Robolectric.buildActivity(RingAlarmActivity.class, ring).setup().get();
        assertEquals("Zuhr", ((TextView) ringing.findViewById(R.id.txtPrayerName)).getText().toString());
        MediaPlayer player = ringing.player;
        assertEquals(DataSource.toDataSource(context, BELL), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Focus was requested on the alarm stream, matching the player's stream.
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(ringing.audioManager).getLastAudioFocusRequest().streamType);

        ringing.stopButton.performClick();
        // END shows the player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ringing.focusListener, shadowOf(ringing.audioManager).getLastAbandonedAudioFocusListener());
        assertTrue(ringing.isFinishing());
        // The next alarm was scheduled when this one was delivered.
        assertScheduled("Zuhr", prayerTime(1, 0));
    }

    @Test
    public void ringingStopsByItselfOnTimeoutOrFocusLossAndDefaultsToTheAlarmSound() {
        Intent ring = new Intent(context, RingAlarmActivity.class).putExtra("prayer_name", "Asr");
        RingAlarmActivity ringing = Robolectric.buildActivity(RingAlarmActivity.class, ring).setup().get();
        MediaPlayer player = ringing.player;
        assertEquals(DataSource.toDataSource(context, Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The looper is advanced to one second short of the timeout, then past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ringing.timeoutMs - 1000));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(ringing.isFinishing());

        ringing = Robolectric.buildActivity(RingAlarmActivity.class, ring).setup().get();
        player = ringing.player;
        // A transient loss leaves playback running. A permanent loss stops it and finishes the
        // screen.
        ringing.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        ringing.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void lateBroadcastRingsNothingButSchedulesTheNext() {
        enable("ASR_ALARM_ENABLE");
        // The prayer time is six minutes in the past.
        Intent late = new Intent(context, AlarmReceiver.class)
                .putExtra("prayer_name", "Zuhr")
                .putExtra("prayer_time", System.currentTimeMillis() - Duration.ofMinutes(6).toMillis());
        new AlarmReceiver().onReceive(context, late);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertScheduled("Asr", prayerTime(2, 0));
    }

    @Test
    public void bootCompletedSchedulesTheAlarmAgain() {
        enable("MAG_ALARM_ENABLE");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // MATCH_DISABLED_COMPONENTS finds the receiver even while it is disabled, proving it is
        // declared for boot.
        assertEquals(SalaatBootReceiver.class.getName(), context.getPackageManager()
                .queryBroadcastReceivers(boot, PackageManager.MATCH_DISABLED_COMPONENTS).get(0).activityInfo.name);
        new SalaatBootReceiver().onReceive(context, boot);
        assertScheduled("Maghrib", prayerTime(3, 0));
    }

    @Test
    public void pickedRingtoneIsSavedWithOkAndCancelKeepsTheOldOne() {
        AlarmSettings screen = openAlarmSettings();
        TextView name = screen.findViewById(R.id.txtRingtoneName);
        // No ringtone is saved yet, so the label shows the none string.
        assertEquals("Default alarm sound", name.getText().toString());

        AlertDialog dialog = pickRingtone(screen, 1);
        assertEquals("Bell", dialog.getListView().getAdapter().getItem(1));
        MediaPlayer preview = screen.mediaPlayer;
        assertEquals(DataSource.toDataSource(context, BELL), shadowOf(preview).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview).getState());
        // idle runs the posted dismiss handling, which refreshes the label from the newly saved
        // name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BELL.toString(), prefs.getString("RINGTONE_SELECTED", null));
        assertEquals("Bell", prefs.getString("RINGTONE_SELECTED_NAME", null));
        assertEquals("Bell", name.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());

        dialog = pickRingtone(screen, 0);
        preview = screen.mediaPlayer;
        assertEquals(DataSource.toDataSource(context, ADHAN), shadowOf(preview).getDataSource());
        // Cancel must stop the preview and leave both saved values as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(BELL.toString(), prefs.getString("RINGTONE_SELECTED", null));
        assertEquals("Bell", name.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    /** Clicks Select Ringtone and picks the list row at position. */
    static AlertDialog pickRingtone(AlarmSettings screen, int position) {
        screen.findViewById(R.id.btnSelectRingtone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The click starts the preview, so mediaPlayer must already be set when this returns.
        list.performItemClick(list.getChildAt(position), position, position);
        assertNotNull(screen.mediaPlayer);
        return dialog;
    }
}
