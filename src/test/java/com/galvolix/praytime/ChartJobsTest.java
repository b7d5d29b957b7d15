/*
 * Drives the chart screens end to end under Robolectric against a local chart server: the chart
 * list with its search filter, loading a chart into time.csv, the month-by-month day view, and the
 * day editor with its save, send and back-press paths. Each screen is reached as a user would
 * reach it: a button is clicked, the intent the previous activity started is read, and the next
 * helper builds that activity from it. Background work is awaited with waitFor, while idle only
 * drains the main looper. Dialogs and list rows are found by their visible text through dialog,
 * texts and find. openEditor keeps the chart view it opened in chartView, so a later step can open
 * the editor again from the same screen.
 */
package com.galvolix.praytime;

import static com.galvolix.praytime.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvolix.praytime.activities.ChartListSearchActivity;
import com.galvolix.praytime.activities.DayTimeEditActivity;
import com.galvolix.praytime.activities.LoadedChartActivity;
import com.galvolix.praytime.activities.MenuActivity;

import app.download.DownloadCallback;
import app.download.PageDownloader;
import app.prayer.times.PrayerSchedule;
import app.store.AppPreferences;
import app.store.ChartFileReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ChartServer;

@RunWith(RobolectricTestRunner.class)
public class ChartJobsTest {

    Context context;
    /**
     * Set by openEditor; everyOfferedColumnSurvivesSaveAndReload reopens the editor from it after
     * saving, so the reload goes through the same chart view that loaded the chart.
     */
    ActivityController<LoadedChartActivity> chartView;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Called before any screen is built, so the screens created later read whatever
        // pointAppHere stores in the app's settings.
        ChartServer.start();
        ChartServer.pointAppHere(context);
    }

    @Test
    public void listDownloadsFiltersAndLoadsThePickedChart() {
        ActivityController<LoadedChartActivity> view = openChartView();
        ChartListSearchActivity list = next(view.get(), ChartListSearchActivity.class, R.id.btnLoadOtherChart);
        // The list comes from a download, so the test waits for the second row's text instead of
        // reading the list at once.
        waitFor(() -> texts(list.chartList).contains("2) Harbour Masjid"));
        List<String> rows = texts(list.chartList);
        // Each row shows a numbered name and a date as separate text views, and texts flattens
        // them in order, so names and dates appear as separate entries.
        assertTrue(rows.toString(), rows.contains("1) Central Masjid") && rows.contains("01 Jan 2021") && rows.contains("15 Jan 2021"));

        // A text that matches nothing must not stop the list coming back when it is erased.
        list.searchText.setText("zzz");
        waitFor(() -> list.chartList.getChildCount() == 0);
        list.searchText.setText("");
        waitFor(() -> list.chartList.getChildCount() == 2);
        // Upper-case HARB still keeps Harbour Masjid, so the filter ignores case.
        list.searchText.setText("HARB");
        waitFor(() -> list.chartList.getChildCount() == 1);
        assertEquals(List.of("2) Harbour Masjid", "15 Jan 2021"), texts(list.chartList));

        // Tapping the row asks for confirmation, and time.csv is read only after the loaded
        // message appears, so the read does not race the write.
        list.chartList.getChildAt(0).performClick();
        dialog("Do you want to set Harbour Masjid").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog("Time details from Harbour Masjid  loaded!");
        String csv = (String) ChartFileReader.readFile(context, "time.csv");
        // The file has a header starting month,day, and one row per day with times as minutes
        // after midnight; 328 on the 1,1 row is 05:28 for this chart.
        assertTrue(csv, csv.startsWith("month,day,") && csv.contains("\n1,1,328,749,939,1074,1149,403\n"));
    }

    @Test
    public void chartViewShowsMonthHeadersAndTheChartsDays() {
        ActivityController<LoadedChartActivity> view = openChartView();
        // Before a chart is picked, the button reads Load a Chart and the edit button is hidden.
        assertEquals("Load a Chart", ((TextView) view.get().findViewById(R.id.btnLoadOtherChart)).getText().toString());
        assertEquals(View.GONE, view.get().editChartButton.getVisibility());
        pickChart(view, "Central Masjid");

        ListView days = view.get().dailyList;
        waitFor(() -> texts(days).contains("January"));
        List<String> shown = texts(days);
        // The first eight texts are the month header, the day number and the day's six times;
        // 05:24 is 324 minutes, the first time column of Central Masjid's 1 January row.
        assertEquals(List.of("January", "01", "05:24", "12:25", "15:35", "17:50", "19:05", "06:39"), shown.subList(0, 8));
        // Once a chart is loaded, the button shows the chart's name instead of Load a Chart.
        assertEquals("Central Masjid", view.get().loadedChartButton.getText().toString());
        // January has 31 days, then February's header.
        days.setSelection(32);
        // The selection is applied by a later layout pass, so the looper is drained before the
        // visible rows are read.
        idle();
        // Position 0 is January's header and positions 1 to 31 are its days, so position 32 is
        // February's header.
        assertEquals(List.of("February", "01", "05:19"), texts(days).subList(0, 3));
    }

    @Test
    public void editChangesAValueSavesItAndOffersToSendTheChart() {
        // With no chart picked yet there is nothing to save.
        DayTimeEditActivity empty = next(openChartView().get(), DayTimeEditActivity.class, R.id.btnEditChart);
        // Saving with no chart loaded writes nothing, so time.csv stays absent and readFile gives
        // null.
        empty.findViewById(R.id.btnSaveChart).performClick();
        assertNull(ChartFileReader.readFile(context, "time.csv"));

        // Hardware 20 is the version that offers six columns, as
        // everyOfferedColumnSurvivesSaveAndReload asserts.
        DayTimeEditActivity edit = openEditor(20, "Central Masjid");
        View row = edit.listView.getChildAt(0);
        // Each editor row reads date, minus button, value and plus button.
        assertEquals(List.of("Jan 01", "-", "05:24", "+"), texts(row));
        // Two plus taps and one minus tap make a net change of one minute, so 05:24 becomes 05:25.
        row.findViewById(R.id.txtEditChartPlus).performClick();
        row.findViewById(R.id.txtEditChartPlus).performClick();
        row.findViewById(R.id.txtEditChartMinus).performClick();
        idle();
        assertEquals("05:25", editValue(edit, 0));

        edit.findViewById(R.id.btnSaveChart).performClick();
        String csv = (String) ChartFileReader.readFile(context, "time.csv");
        // The saved 1 January row holds 325, the edited value, and its other columns are
        // unchanged; the 1,2, that follows shows the file still runs on to 2 January.
        assertTrue(csv, csv.startsWith("month,day,") && csv.contains("\n1,1,325,745,935,1070,1145,399\n1,2,324,"));
        // After the save comes an offer to send; accepting it starts a chooser that wraps an
        // ACTION_SEND intent.
        dialog("Do you want to send edited Chart").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message carries the chart's name and the whole saved file.
        assertTrue(text, text.contains("Central Masjid") && text.contains(csv));
    }

    @Test
    public void backPressAfterAnEditAsksToSave() {
        DayTimeEditActivity edit = openEditor(20, "Central Masjid");
        // One minus tap, 324 to 323, leaves an unsaved change.
        edit.listView.getChildAt(0).findViewById(R.id.txtEditChartMinus).performClick();
        // Back is sent as a down and up pair, the way a key press arrives from the device.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Because an edit is pending, back does not finish the activity but asks to save first.
        assertFalse(edit.isFinishing());
        dialog("Would you like to save before exiting?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting saves and then finishes; the row written holds 323.
        assertTrue(edit.isFinishing());
        String csv = (String) ChartFileReader.readFile(context, "time.csv");
        assertTrue(csv, csv.contains("\n1,1,323,745,"));
    }

    @Test
    public void everyOfferedColumnSurvivesSaveAndReload() {
        // Hardware 20 edits Central Masjid and 21 edits Hill Masjid; the two versions offer
        // different numbers of columns, six and nine, as the count check below requires.
        for (int hardwareVersion : new int[] {20, 21}) {
            DayTimeEditActivity edit = openEditor(hardwareVersion, hardwareVersion == 21 ? "Hill Masjid" : "Central Masjid");
            // Kept so that line counts, column counts and the month and day columns can be
            // compared after the save.
            String before = (String) ChartFileReader.readFile(context, "time.csv");
            RadioGroup group = edit.typeGroup;
            List<String> expected = new ArrayList<>();
            // Only visible radio buttons are column choices for this hardware; hidden ones are
            // skipped but still advance i.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    group.getChildAt(i).performClick();
                    idle();
                    String value = editValue(edit, 0);
                    // The column at index i gets i+1 plus taps, so each column's change differs;
                    // for example, 12:25 at index 1 gets two taps and is expected as 12:27 (747
                    // minutes).
                    int minutes = Integer.parseInt(value.substring(0, 2)) * 60 + Integer.parseInt(value.substring(3)) + i + 1;
                    for (int n = 0; n <= i; n++) {
                        edit.listView.getChildAt(0).findViewById(R.id.txtEditChartPlus).performClick();
                    }
                    // Formatted as the editor shows values (HH:MM), so expected can be compared
                    // with the text read back later.
                    expected.add(String.format("%02d:%02d", minutes / 60, minutes % 60));
                }
            }
            assertEquals(hardwareVersion == 21 ? 9 : 6, expected.size());
            edit.findViewById(R.id.btnSaveChart).performClick();
            // Declining the send offer means no chooser is started.
            dialog("Do you want to send edited Chart").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();

            String[] oldLines = before.split("\n");
            String[] newLines = ((String) ChartFileReader.readFile(context, "time.csv")).split("\n");
            // The save must keep the row count, each row's column count and every month,day pair;
            // only time values may differ.
            assertEquals(oldLines.length, newLines.length);
            for (int i = 0; i < oldLines.length; i++) {
                String[] a = oldLines[i].split(","), b = newLines[i].split(",");
                assertEquals(a.length, b.length);
                assertEquals(a[0] + "," + a[1], b[0] + "," + b[1]);
            }

            // The editor is opened again from the same chart view, so the values below are what a
            // fresh editor shows after the save.
            DayTimeEditActivity again = next(chartView.get(), DayTimeEditActivity.class, R.id.btnEditChart);
            waitFor(() -> again.progressDialog == null && again.listView.getChildCount() > 0);
            List<String> actual = new ArrayList<>();
            for (int i = 0; i < again.typeGroup.getChildCount(); i++) {
                if (again.typeGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                    again.typeGroup.getChildAt(i).performClick();
                    idle();
                    // Each column's first row is still 1 January, so the value read is the one
                    // edited above.
                    assertEquals("Jan 01", texts(again.listView.getChildAt(0)).get(0));
                    actual.add(editValue(again, 0));
                }
            }
            // expected and actual follow the same column order, so the lists match only if every
            // column kept its own edit.
            assertEquals("hardware " + hardwareVersion, expected, actual);
        }
    }

    @Test
    public void jsonTimesAreExtendedOnlyPastJumuaAndAPageWithoutATableIsNull() throws Exception {
        JSONArray row = new JSONArray();
        // Entries are added one at a time, so a schedule can be built from the first 14 before the
        // full 20 exist.
        for (int i = 0; i < 20; i++) {
            row.put(new JSONObject().put("v", i));
            if (i == 13) {
                // Built from 14 entries, the schedule is not extended.
                assertFalse(new PrayerSchedule(row).hasExtended);
            }
        }
        PrayerSchedule extended = new PrayerSchedule(row);
        // With all 20 entries the extra times are present; each entry's v equals its index, and
        // iftarTime is expected as 14*60+15 = 855.
        assertTrue(extended.hasExtended);
        assertEquals(14 * 60 + 15, extended.iftarTime);

        List<JSONObject> loaded = new ArrayList<>();
        // The callback records only JSON results; text results are ignored.
        PageDownloader downloader = new PageDownloader(new DownloadCallback() {
            @Override public void onJsonLoaded(JSONObject obj) { loaded.add(obj); }
            @Override public void onTextLoaded(String text) { }
        }, false);
        // onPostExecute is called directly with a body that is JSON but holds no table; the
        // callback still fires once, with null.
        downloader.onPostExecute("{\"status\":\"ok\"}\n");
        assertEquals(1, loaded.size());
        assertNull(loaded.get(0));
    }

    @Test
    public void unreachableServerShowsErrorAndTheCachedListComesBack() {
        ChartListSearchActivity list = next(openChartView().get(), ChartListSearchActivity.class, R.id.btnLoadOtherChart);
        // The list first comes from the working server.
        waitFor(() -> list.chartList.getChildCount() == 2);
        // The test treats this loopback port as unreachable; the setting is read on the next
        // download.
        AppPreferences.getInstance().putStringSetting(context, "ChartServerUrl", "http://127.0.0.1:9");
        list.downloadButton.performClick();
        // The failed download clears the list and shows the error.
        AlertDialog error = dialog("Error loading details");
        assertEquals(0, list.chartList.getChildCount());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the error is dismissed, 500 ms of looper time is enough for the rows fetched
        // earlier to come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("1) Central Masjid", "01 Jan 2021", "2) Harbour Masjid", "15 Jan 2021"), texts(list.chartList));
    }

    // ---- helpers

    /** Main screen -> chart view -> chart list -> picks the chart -> back to the chart view. */
    void pickChart(ActivityController<LoadedChartActivity> view, String name) {
        ChartListSearchActivity list = next(view.get(), ChartListSearchActivity.class, R.id.btnLoadOtherChart);
        // The chart view is paused and stopped as when another activity covers it, then restarted
        // and resumed, so it runs its resume path with the new chart.
        view.pause().stop();
        waitFor(() -> find(list.chartList, name) != null);
        ((View) find(list.chartList, name).getParent()).performClick();
        dialog("Do you want to set " + name).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog("Time details from " + name + "  loaded!");
        view.restart().resume();
    }

    DayTimeEditActivity openEditor(int hardwareVersion, String name) {
        // commit writes the hardware version before returning, so the version is in place before
        // any screen opened here reads it.
        context.getSharedPreferences("PrayerTimeSettings", 0).edit().putInt("LastConnectedHardwareVersion", hardwareVersion).commit();
        // Also stored in chartView for tests that reopen the editor from this chart view.
        ActivityController<LoadedChartActivity> view = chartView = openChartView();
        pickChart(view, name);
        // Waits for the chart view's progress dialog to close, so the editor opens on the loaded
        // chart.
        waitFor(() -> view.get().progressDialog == null);
        DayTimeEditActivity edit = next(view.get(), DayTimeEditActivity.class, R.id.btnEditChart);
        // The editor has its own loading dialog, and its first row must be laid out before callers
        // use getChildAt(0).
        waitFor(() -> edit.progressDialog == null && edit.listView.getChildCount() > 0);
        return edit;
    }

    ActivityController<LoadedChartActivity> openChartView() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The button is found by its label string, so the test takes the same route from the main
        // screen as a user.
        View button = find(menu.getWindow().getDecorView(), menu.getString(R.string.btn_prayer_chart));
        button.performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoadedChartActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(LoadedChartActivity.class, intent).setup();
    }

    <T extends Activity> T next(Activity from, Class<T> type, int buttonId) {
        // The click only records the intent; the target activity is then built by hand from that
        // intent after its class is checked.
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String editValue(DayTimeEditActivity edit, int row) {
        // Only rows currently laid out are children of the list, so row counts from the first
        // visible row, not from the first day.
        return ((TextView) edit.listView.getChildAt(row).findViewById(R.id.textEditVal)).getText().toString();
    }

    static void idle() {
        // Runs what is queued on the main looper now, without waiting for background work; waitFor
        // is used where that matters.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog whose texts include one starting with the given text. */
    static AlertDialog dialog(String start) {
        // A one-element array lets the lambda hand the dialog out.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs shown earlier but since dismissed are still listed, so isShowing filters
                // them out.
                if (d.isShowing() && d instanceof AlertDialog) {
                    for (String t : texts(d.getWindow().getDecorView())) {
                        // startsWith lets callers give the fixed start of a message whose end
                        // holds a name.
                        if (t.startsWith(start)) {
                            found[0] = (AlertDialog) d;
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped with all its children, and empty texts are left out, so
        // the list holds only text that is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View find(View view, String text) {
        // Depth first: the first text view whose text contains the given text wins, so Central
        // Masjid finds the row text 1) Central Masjid.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
