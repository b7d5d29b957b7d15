/*
 * Checks the main screen against time files written straight into app storage: setUp writes
 * central.csv as time.csv with hardware version 20 and a selected chart, and start builds the
 * screen and waits until a day is loaded. Expected times come from the same fixture through
 * timesOf, which finds the day's row by its month and day columns and formats each minute count as
 * HH:MM; assertShowsDay compares them with the shown rows. Days change through the plus and minus
 * buttons or the date picker, and click waits for selectedDate to be replaced. The update check
 * runs either from the screen's own start or from checkStore, which drives VersionCheckTask
 * through the app's MasjidNameCallback, with the store address taken from the StoreUrl setting.
 */
package com.galvolix.praytime.activities;

import static com.galvolix.praytime.Screens.findButton;
import static com.galvolix.praytime.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.activity.tasks.MasjidNameCallback;
import app.base.core.store.HijriAdjustStore;
import app.base.core.tasks.VersionCheckTask;
import app.prayer.core.helpers.callbacks.MenuCallback;
import app.prayer.times.PrayerRecord;
import app.prayer.times.PrayerSchedule;
import app.store.AppPreferences;
import app.store.ChartFileReader;
import app.store.TimeCache;

import com.galvolix.praytime.R;
import com.galvolix.praytime.utils.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.ChartServer;
import shared.common.util.broadcast.EventLogger;

/** The main screen: a day's times, Hijri date, test alarm and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * The same index in ROWS, NAMES and TIMES refers to the same row; the last three rows show
     * with hardware 21 but not with 20.
     */
    static final int[] ROWS = {R.id.layoutTime1, R.id.layoutTime2, R.id.layoutTime3, R.id.layoutTime4,
            R.id.layoutTime5, R.id.layoutTime6, R.id.layoutTime7, R.id.layoutTime8, R.id.layoutTime9};
    static final int[] NAMES = {R.id.txtTimeName1, R.id.txtTimeName2, R.id.txtTimeName3, R.id.txtTimeName4,
            R.id.txtTimeName5, R.id.txtTimeName6, R.id.txtTimeName7, R.id.txtTimeName8, R.id.txtTimeName9};
    static final int[] TIMES = {R.id.txtTime1, R.id.txtTime2, R.id.txtTime3, R.id.txtTime4,
            R.id.txtTime5, R.id.txtTime6, R.id.txtTime7, R.id.txtTime8, R.id.txtTime9};

    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // dayOffset lives in a singleton that outlives a single test, so it is reset here;
        // otherwise a Hijri shift in one test would move another test's date.
        HijriAdjustStore.getInstance().dayOffset = 0;
        // No store page unless a test asks for one.
        AppPreferences.getInstance().putStringSetting(context, "StoreUrl", "http://127.0.0.1:9/x?id=");
        // Every test starts from the Central Masjid chart with hardware 20 unless it loads
        // another.
        loadChart("central.csv", 20);
    }

    void loadChart(String csv, int hardwareVersion) throws Exception {
        // The version decides how many rows the screen shows: 6 with 20 and 9 with 21 in these
        // tests.
        prefs().edit().putInt("LastConnectedHardwareVersion", hardwareVersion).apply();
        // The fixture text is written as the app's time.csv, so no download is needed.
        ChartFileReader.getInstance().writeFile(context, csvText(csv), "time.csv");
        // The selected chart is stored serialized; loadChart always stores this Central Masjid
        // record, even when hill.csv is loaded.
        AppPreferences.getInstance().putStringSetting(context, "selectedChart",
                EventLogger.serialize(new PrayerRecord("1,Central Masjid,Standard,Shafi,0,1/1/2021,Six times,x")));
    }

    static String csvText(String csv) throws Exception {
        // The path is relative to the directory the tests run in.
        return new String(Files.readAllBytes(Paths.get("stubs/server/pub/times", csv)), "UTF-8");
    }

    SharedPreferences prefs() {
        // The preference file that holds the hardware version and the saved Hijri shift read by
        // these tests.
        return context.getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE);
    }

    /** Opens the main screen and waits for today's times. */
    static MenuActivity start() throws InterruptedException {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // selectedDate stays null until the screen has loaded a day, and waitFor keeps the looper
        // running until then.
        waitFor(() -> activity.selectedDate != null);
        return activity;
    }

    /** Waits until the screen has loaded times for another day than it showed. */
    static void click(MenuActivity activity, int id) throws InterruptedException {
        Date before = activity.selectedDate;
        activity.findViewById(id).performClick();
        // The wait compares by reference, so any new Date object ends it, even one holding the
        // same day.
        waitFor(() -> activity.selectedDate != before);
    }

    static String text(MenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dateText(Calendar day) {
        // Formatted in the default locale as weekday name, day without a leading zero, full month
        // name and four-digit year, the form the date text must match.
        return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(day.getTime());
    }

    /** The chart's times for a day, found by its month and day columns, as the screen shows them. */
    static String[] timesOf(String csv, Calendar day) throws Exception {
        // Calendar months start at 0, so 15 March gives the prefix 3,15, and the trailing comma
        // keeps 1,1, from matching a 1,10, row.
        String prefix = (day.get(Calendar.MONTH) + 1) + "," + day.get(Calendar.DAY_OF_MONTH) + ",";
        for (String line : csvText(csv).split("\n")) {
            if (line.startsWith(prefix)) {
                // trim drops trailing whitespace such as a carriage return, so the last column
                // parses.
                String[] cols = line.trim().split(",");
                String[] times = new String[cols.length - 2];
                for (int i = 0; i < times.length; i++) {
                    // Each column after month and day is minutes after midnight; for example, 324
                    // becomes 05:24.
                    int minutes = Integer.parseInt(cols[i + 2]);
                    times[i] = String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
                }
                return times;
            }
        }
        // If no row holds the day, the test fails with the prefix that was searched.
        throw new AssertionError(prefix);
    }

    static void assertShowsDay(MenuActivity activity, String csv, Calendar day) throws Exception {
        assertEquals(dateText(day), text(activity, R.id.current_date_view));
        String[] times = timesOf(csv, day);
        for (int i = 0; i < times.length; i++) {
            // Row numbers in the message count from 1.
            assertEquals("row " + (i + 1), times[i], text(activity, TIMES[i]));
        }
    }

    static void pickDate(MenuActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.current_date_view).performClick();
        // The click on the date text opens the picker, so it is the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is 0-based, like the Calendar constants callers pass.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsTodaysDateHijriDateAndSixTimes() throws Exception {
        MenuActivity activity = start();

        assertShowsDay(activity, "central.csv", Calendar.getInstance());
        // The Hijri text must be a day number, a month name and a year in the 1400s, followed by
        // AH.
        assertTrue(text(activity, R.id.current_Islamicdate_view),
                text(activity, R.id.current_Islamicdate_view).matches("\\d{1,2} [A-Za-z -]+ 14\\d\\d AH"));
        String[] names = {"Fajr", "Zuhr", "Asr", "Maghrib", "Isha", "Sunrise"};
        // With hardware 20 the first six rows show and the last three are gone; Sunrise takes the
        // sixth row.
        for (int i = 0; i < 9; i++) {
            assertEquals(i < 6 ? View.VISIBLE : View.GONE, activity.findViewById(ROWS[i]).getVisibility());
            if (i < 6) {
                assertEquals(names[i], text(activity, NAMES[i]));
            }
        }
    }

    @Test
    public void nextAndPreviousDayChangeTheDateAndTimes() throws Exception {
        MenuActivity activity = start();
        Calendar day = Calendar.getInstance();

        // Each click waits for the new day before day is moved to match it.
        click(activity, R.id.buttonPlus);
        day.add(Calendar.DATE, 1);
        assertShowsDay(activity, "central.csv", day);

        click(activity, R.id.buttonMinus);
        // Two steps back from tomorrow lands on yesterday.
        click(activity, R.id.buttonMinus);
        day.add(Calendar.DATE, -2);
        assertShowsDay(activity, "central.csv", day);
    }

    @Test
    public void datePickerMovesToThePickedDay() throws Exception {
        MenuActivity activity = start();
        // Saved before the picker is used, so the wait ends when the chosen day replaces it.
        Date before = activity.selectedDate;

        pickDate(activity, 2021, Calendar.MARCH, 15);
        waitFor(() -> activity.selectedDate != before);

        assertShowsDay(activity, "central.csv", new GregorianCalendar(2021, Calendar.MARCH, 15));
        // The Hijri text follows the picked day too, with dayOffset 0 from setUp.
        assertEquals("2 Shaban 1442 AH", text(activity, R.id.current_Islamicdate_view));
    }

    @Test
    public void hijriButtonsShiftTheHijriDateAndTheShiftSurvivesARestart() throws Exception {
        MenuActivity activity = start();
        String today = text(activity, R.id.current_Islamicdate_view);

        activity.findViewById(R.id.buttonHijaraPlus).performClick();
        String shifted = text(activity, R.id.current_Islamicdate_view);
        // Only the leading day number is compared; a result of 1 allows the shift to roll into the
        // next month.
        int day = Integer.parseInt(today.split(" ")[0]);
        int shiftedDay = Integer.parseInt(shifted.split(" ")[0]);
        assertTrue(today + " -> " + shifted, shiftedDay == day + 1 || shiftedDay == 1);
        // The shift is saved to the preferences as 1.
        assertEquals(1, prefs().getInt("HIJARA_DATE_ADD_VAL", 0));

        // With the in-memory offset cleared, the restarted screen can show the shifted date only
        // by reading the shift back from the preferences.
        HijriAdjustStore.getInstance().dayOffset = 0;
        MenuActivity restarted = start();
        assertEquals(shifted, text(restarted, R.id.current_Islamicdate_view));

        restarted.findViewById(R.id.buttonHijaraMinus).performClick();
        assertEquals(today, text(restarted, R.id.current_Islamicdate_view));
        // The default of 1 makes a missing value fail, so 0 must actually be stored.
        assertEquals(0, prefs().getInt("HIJARA_DATE_ADD_VAL", 1));
    }

    @Test
    public void aDayWithoutTimesHidesTheTimeRows() throws Exception {
        MenuActivity activity = start();
        // A chart that holds January only.
        String january = String.join("\n", List.of(csvText("central.csv").split("\n")).subList(0, 33));
        ChartFileReader.getInstance().writeFile(context, january, "time.csv");

        pickDate(activity, 2021, Calendar.MARCH, 15);
        // The date text still changes, while the rows, the first separator, the next-day button
        // and the alarm button are hidden.
        waitFor(() -> activity.findViewById(R.id.layoutTime1).getVisibility() == View.GONE);
        assertEquals(dateText(new GregorianCalendar(2021, Calendar.MARCH, 15)), text(activity, R.id.current_date_view));
        for (int id : new int[]{R.id.layoutTime6, R.id.vwLine1, R.id.buttonPlus, R.id.btnAlaram}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        // Moving back to a day the file holds brings the rows back.
        Date before = activity.selectedDate;
        pickDate(activity, 2021, Calendar.JANUARY, 15);
        waitFor(() -> activity.selectedDate != before);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTime1).getVisibility());
        assertShowsDay(activity, "central.csv", new GregorianCalendar(2021, Calendar.JANUARY, 15));
    }

    @Test
    public void testAlarmIsSetOneMinuteAheadAndCancelledOnTheSecondTap() throws Exception {
        MenuActivity activity = start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        // Read before the click, so the trigger is expected 60000 ms later, with 2 s allowed for
        // the time the click takes.
        long now = System.currentTimeMillis();
        activity.findViewById(R.id.btnAlaram).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 2000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm's intent targets AlarmReceiver and names the first prayer row.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Fajr", intent.getStringExtra("prayer_name"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm is set for "));

        // A second tap cancels the alarm, leaving nothing scheduled.
        activity.findViewById(R.id.btnAlaram).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void updateDialogOpensTheStorePage() throws Exception {
        // The server is started and set before start, so the check that runs with the screen finds
        // a newer version and shows the dialog.
        ChartServer.start();
        ChartServer.pointAppHere(context);
        MenuActivity activity = start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version 2.842.20210301 is available.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The positive button opens the market details page for the app's package and closes the
        // dialog.
        assertEquals("market://details?id=com.galvolix.praytime", market.getDataString());
        assertFalse(dialog.isShowing());
    }

    // Rules and error paths the jobs rest on.

    @Test
    public void buttonsOpenChartBluetoothDisplaySettingsAndAlarmSettings() throws Exception {
        // Buttons are found by their label strings, and each click's intent is checked in order
        // against the matching screen.
        MenuActivity activity = start();
        int[] buttons = {R.string.btn_prayer_chart, R.string.btn_bluetooth, R.string.btn_display_settings,
                R.string.btn_alarm_settings};
        Class<?>[] screens = {LoadedChartActivity.class, BlueToothConnect.class, AzanSettingsActivity.class,
                AlarmSettings.class};
        for (int i = 0; i < buttons.length; i++) {
            findButton(activity.getWindow().getDecorView(), activity.getString(buttons[i])).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The chart view opened from here does not upload.
            assertFalse(started.getBooleanExtra("ALLOW_SEND_DATA", false));
        }
    }

    @Test
    public void hijriDateFollowsTheTabularCalendarWithTheOffset() throws Exception {
        MenuActivity activity = start();
        // Each case sets the offset straight on the store and calls updateHijriDate, so only the
        // conversion and offset are checked; for example, offset 1 turns 30 Ramadan into 1
        // Shawwal, and -1 moves 1 Muharram back into the previous year.
        String[][] cases = {
                // date, offset, shown (astronomical epoch of the tabular calendar)
                {"2000-01-01", "0", "25 Ramadan 1420 AH"},
                {"2000-01-01", "1", "26 Ramadan 1420 AH"},
                {"2021-05-11", "0", "30 Ramadan 1442 AH"},
                {"2021-05-11", "1", "1 Shawwal 1442 AH"},
                {"2021-08-09", "0", "1 Muharram 1443 AH"},
                {"2021-08-09", "-1", "30 Dhu al-Hijjah 1442 AH"},
        };
        for (String[] c : cases) {
            HijriAdjustStore.getInstance().dayOffset = Integer.parseInt(c[1]);
            activity.updateHijriDate(new SimpleDateFormat("yyyy-MM-dd").parse(c[0]));
            assertEquals(c[0] + " " + c[1], c[2], text(activity, R.id.current_Islamicdate_view));
        }
    }

    @Test
    public void nineRowsWithTheirNamesForHardwareEndingInOne() throws Exception {
        // hill.csv with hardware 21 replaces the chart that setUp wrote.
        loadChart("hill.csv", 21);
        MenuActivity activity = start();

        assertShowsDay(activity, "hill.csv", Calendar.getInstance());
        String[] names = {"Fajr", "Zuhr", "Asr", "Maghrib", "Isha", "Ishraq", "Jumua", "Sehar", "Iftar"};
        for (int i = 0; i < 9; i++) {
            assertEquals(View.VISIBLE, activity.findViewById(ROWS[i]).getVisibility());
            assertEquals(names[i], text(activity, NAMES[i]));
        }
        // The ninth row's separator is shown as well.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vwLine9).getVisibility());
    }

    @Test
    public void timeCacheReadsTheRowOfTheDay() throws Exception {
        TimeCache cache = TimeCache.getInstance();
        // Rows run month by month, 32 to a month, after the header; columns 0 and 1 are month and day.
        int[][] days = {{2021, 0, 1}, {2021, 1, 1}, {2024, 1, 29}, {2021, 11, 31}};
        for (int[] d : days) {
            PrayerSchedule row = cache.getTimeEntry(new GregorianCalendar(d[0], d[1], d[2]).getTime(), context);
            // For these rows the test expects fajrHour to equal the 1-based month and fajrMinute
            // the day; for example, 29 February 2024 gives 2 and 29.
            assertEquals(d[1] + 1, row.fajrHour);
            assertEquals(d[2], row.fajrMinute);
        }
        // A file holding only 1 January has no row for 2 January, so the lookup gives null.
        ChartFileReader.getInstance().writeFile(context, "month,day,fajr\n1,1,300\n", "time.csv");
        assertNull(cache.getTimeEntry(new GregorianCalendar(2021, 0, 2).getTime(), context));
        // With no file at all, the lookup gives null instead of throwing.
        context.deleteFile("time.csv");
        assertNull(cache.getTimeEntry(new GregorianCalendar(2021, 0, 1).getTime(), context));
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        ChartServer.start();
        MenuActivity activity = start();
        // The screen starts before the server is set, so its own check uses setUp's store address
        // and shows nothing; checkStore then goes to the server.
        ChartServer.pointAppHere(context);
        // The stand-in store lists 2.842.20210301: an app of that version or a later one is offered
        // nothing.
        for (String own : new String[]{"2.842.20210301", "2.842.20210302", "3.0"}) {
            // The version is still found; only the comparison with the app's own version keeps the
            // dialog away.
            assertEquals("2.842.20210301", checkStore(activity, own));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(own, dialog == null || !dialog.isShowing());
        }
    }

    @Test
    public void noPageOrNoVersionOnItShowsNoDialog() throws Exception {
        ChartServer.start();
        MenuActivity activity;
        // A store that takes the connection but never answers must not hold up the day's times.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Port 0 gets a free port, and with a backlog of 5 the system accepts the connection,
            // but nothing is ever read or written.
            AppPreferences.getInstance().putStringSetting(context, "StoreUrl",
                    "http://127.0.0.1:" + silent.getLocalPort() + "/x?id=");
            // start must return within waitFor's 10 s while the check waits on this socket, which
            // closes when the try block ends.
            activity = start();
        }
        // Three ways to find no version: a port with no server, a page that exists but is a chart
        // list, and a path named missing.
        String[] stores = {"http://127.0.0.1:9/x?id=", ChartServer.BASE + "/pub/chart-list-2.csv?id=",
                ChartServer.BASE + "/store/apps/missing?id="};
        for (String store : stores) {
            AppPreferences.getInstance().putStringSetting(context, "StoreUrl", store);
            // Each gives a null version through the same callback.
            assertNull(store, checkStore(activity, "2.841.20210131"));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    /** Runs the update check through the app's own callback for an app of the given version. */
    static String checkStore(MenuActivity activity, String own) {
        // The atomic holders pass the task's result to the thread that waits for it.
        AtomicBoolean heard = new AtomicBoolean();
        AtomicReference<String> found = new AtomicReference<>();
        // The app's own handler, given the app's own version to compare against.
        MasjidNameCallback callback = new MasjidNameCallback(activity, own);
        new VersionCheckTask(activity.getPackageName(), new MenuCallback() {
            public Context getContext() {
                return callback.getContext();
            }

            public void onVersionFound(String version) {
                found.set(version);
                callback.onVersionFound(version);
                // heard is set only after the app's callback has run, so any dialog it shows is in
                // place when checkStore returns.
                heard.set(true);
            }
        }).execute();
        waitFor(heard::get);
        // null when no version was found.
        return found.get();
    }
}
