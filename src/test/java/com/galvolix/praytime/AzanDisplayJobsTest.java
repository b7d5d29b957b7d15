/*
 * Drives the Bluetooth display screens end to end under Robolectric against an in-process
 * AzanDisplay, then checks what bytes, memory and chart chunks the display holds afterwards. Each
 * test starts a display, goes from the connect screen through pick and connect into the display
 * menu, and reaches a sub-screen with click and next. Replies arrive off the main thread, so
 * waitFor runs the main looper in 20 ms steps until a condition holds. reset clears the shared
 * singletons and event registries so tests do not leak state into each other, and hangUp closes
 * whatever display the test stored in the display field.
 */
package com.galvolix.praytime;

import static com.galvolix.praytime.Screens.findButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import shared.common.util.broadcast.EventLogger;
import app.base.core.store.HijriAdjustStore;
import app.bluetooth.BluetoothConnection;
import app.prayer.times.PrayerMethod;
import app.prayer.times.PrayerRecord;
import app.store.AppPreferences;
import app.store.ChartFileReader;
import app.store.HardwareCommander;

import com.galvolix.praytime.activities.AudioSettings;
import com.galvolix.praytime.activities.AzanSettingsActivity;
import com.galvolix.praytime.activities.BlueToothConnect;
import com.galvolix.praytime.activities.HardwareInterfaceActivity;
import com.galvolix.praytime.activities.LoadedChartActivity;
import com.galvolix.praytime.activities.MasjidhNameSetting;
import com.galvolix.praytime.activities.MenuActivity;
import com.galvolix.praytime.activities.SetDateAndTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.AzanDisplay;
import standin.ChartServer;

/** Jobs 11 to 17: the azan display over Bluetooth, against the display stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AzanDisplayJobsTest {
    /**
     * Application context, used for the PrayerTimeSettings preferences and for writing the chart
     * file.
     */
    private Context app;
    /**
     * Set by each test or by connect(AzanDisplay); hangUp closes it, so a test that starts a
     * display must store it here.
     */
    private AzanDisplay display;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // With no sender left over, a test starts disconnected and must go through the connect
        // screen.
        HardwareCommander.getInstance().sender = null;
        // Receivers from screens of earlier tests would otherwise still get device events and
        // answer the display.
        EventLogger.receivers.clear();
        EventLogger.contexts.clear();
        // Drops cached PrayerMethod data so settings rows come only from what the current display
        // sends.
        PrayerMethod.cache = null;
        // The Hijri nudge test counts from this offset, so each test starts it at zero.
        HijriAdjustStore.getInstance().dayOffset = 0;
    }

    @After
    public void hangUp() throws InterruptedException {
        // Null when a test failed before it started a display.
        if (display != null) {
            display.close();
        }
    }

    @Test
    public void connectScreenConnectsRemembersAndDisconnects() throws Exception {
        // Version 20 is checked later as the remembered hardware version; 0xFFFF is the size
        // header the display reports.
        display = new AzanDisplay(20, 0xFFFF).start();
        ChartServer.start();
        ChartServer.pointAppHere(app);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        click(menu, R.string.btn_bluetooth);
        BlueToothConnect screen = next(menu, BlueToothConnect.class).get();
        // Lists the paired devices; the display is the only one, hence a count of 1.
        screen.findViewById(R.id.PairedBtn).performClick();
        ListView list = screen.findViewById(R.id.devicesListView);
        assertEquals(1, list.getCount());
        // Ticking remember is what lets the reopened screen at the end select the display on its
        // own.
        screen.rememberCheckBox.performClick();
        // A selection whose connect fails, here on a closed socket, can be tried again.
        BluetoothSocket closed = AzanDisplay.pair().createInsecureRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
        closed.close();
        // The sender now holds the closed socket, so the first pick below fails to connect.
        HardwareCommander.getInstance().sender.socket = closed;
        pick(screen);
        // After the failure the screen must be back in its uninitialised state, or the second pick
        // could not retry.
        waitFor(() -> "Selection Failed".equals(screen.statusText.getText().toString()) && !screen.initialized);
        pick(screen);
        waitFor(() -> "Selected  Azan Display".equals(screen.statusText.getText().toString()));

        screen.connectButton.performClick();
        waitFor(() -> "Connected Azan Display".equals(screen.statusText.getText().toString()));
        assertEquals(20, prefs().getInt("LastConnectedHardwareVersion", 0));
        // Advancing the clock one second lets the screen open HardwareInterfaceActivity, which it
        // does some time after connecting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HardwareInterfaceActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Once connected, the same button turns into Disconnect.
        assertEquals("Disconnect", screen.connectButton.getText().toString());
        screen.connectButton.performClick();
        waitFor(() -> "Disconnected Azan Display".equals(screen.statusText.getText().toString()));
        assertEquals("Connect", screen.connectButton.getText().toString());

        // The display drops the link, and a fresh connect screen must select the remembered
        // display and connect without a pick.
        display.hangUp();
        click(menu, R.string.btn_bluetooth);
        BlueToothConnect again = next(menu, BlueToothConnect.class).get();
        waitFor(() -> "Selected  Azan Display".equals(again.statusText.getText().toString()));
        again.connectButton.performClick();
        waitFor(() -> "Connected Azan Display".equals(again.statusText.getText().toString()));
    }

    @Test
    public void displayMenuGreetsAndNudgesHijriDate() throws Exception {
        ActivityController<HardwareInterfaceActivity> menu = connect(20, 0xFFFF);
        // Opening the display menu sends a single 'H' to the display before anything else.
        waitFor(() -> new String(display.other(), StandardCharsets.ISO_8859_1).equals("H"));
        click(menu.get(), R.string.btn_hijri_up);
        // One up press stores +1; the two down presses that follow take it to -1.
        assertEquals(1, prefs().getInt("HIJARA_DATE_ADD_VAL", 0));
        click(menu.get(), R.string.btn_hijri_down);
        click(menu.get(), R.string.btn_hijri_down);
        assertEquals(-1, prefs().getInt("HIJARA_DATE_ADD_VAL", 0));
        menu.pause().stop();
        // On stop the display has seen the greeting, one '+' and two '-' for the nudges, then a
        // closing 'G'.
        waitFor(() -> new String(display.other(), StandardCharsets.ISO_8859_1).equals("H+--G"));
    }

    @Test
    public void azanSettingsLoadRowsAndSendEditsBack() throws Exception {
        display = new AzanDisplay(20, 0xFFFF);
        for (int address = 33; address <= 49; address++) {
            display.memory[address] = 3; // not manual
        }
        // Manual flag 2 on address 33 marks Fajr Azan as a manual time.
        display.memory[33] = 2; // Fajr Azan manual at 05:10
        // Addresses 11 and 12 hold the time as minutes in two bytes: 0x01 * 256 + 0x36 = 310, and
        // 310 minutes is 05:10.
        display.memory[11] = 1;
        display.memory[12] = 0x36;
        display.memory[0] = 20; // Fajr Iqamath 20 min after
        // Address 46 at zero means no reversed flags on this 64K display.
        display.memory[46] = 0;
        HardwareInterfaceActivity menu = connect(display.start()).get();
        click(menu, R.string.btn_prayer_time_settings);
        AzanSettingsActivity screen = next(menu, AzanSettingsActivity.class).get();
        // The screen asks for the size header first; 0xFFFF reads as a 64K display.
        waitFor(() -> "64K device".equals(ShadowToast.getTextOfLatestToast()));

        click(screen, R.string.btn_load_settings);
        waitFor(() -> "Settings Updated".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = screen.settingList;
        assertEquals("05:10", rowTime(list, 0).getText().toString());
        assertEquals("20 min", rowTime(list, 1).getText().toString());

        // Row 1 is Fajr Iqamath; ticking manual makes its time editable through a picker instead
        // of a minute offset.
        list.getChildAt(1).findViewById(R.id.chkManual).performClick();
        rowTime(list, 1).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 05:45 is 5 * 60 + 45 = 345 minutes, the value expected at addresses 21 and 22.
        picker.updateTime(5, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("05:45", rowTime(list, 1).getText().toString());

        click(screen, R.string.btn_send_azan_settings);
        // Writing the whole settings table takes longer than the default ten seconds, hence the 30
        // s deadline.
        waitFor(() -> "Settings updated".equals(alert()), 30000);
        assertEquals(2, display.at(38)); // Fajr Iqamath now manual
        assertEquals(345, display.at(21) * 256 + display.at(22));
        assertEquals(2, display.at(33));
        // The untouched Fajr Azan entry is written back as it was read: flag 2 and 310 minutes.
        assertEquals(310, display.at(11) * 256 + display.at(12));
    }

    @Test
    public void chartUploadIsAcknowledgedChunkByChunkAndRecoversFromFailure() throws Exception {
        display = new AzanDisplay(20, 0xFFFF);
        // The display fails chunk 3 once, so the upload must resend it and still finish.
        display.failChunk = 3;
        LoadedChartActivity screen = openChartUpload("64K device").get();

        screen.sendDataButton.performClick();
        waitFor(() -> "Update finished!".equals(alert()), 60000);
        // 72 distinct addresses means the resent chunk overwrote its slot rather than adding one.
        assertEquals(72, display.chart.size());
        for (int chunk = 0; chunk < 72; chunk++) {
            // Chunk n holds values 32n to 32n+31 and lands at 0xFFFF + 64n cut to 16 bits; chunk
            // 1, for example, goes to 0x1003F & 0xFFFF = 0x003F.
            assertArrayEquals("chunk " + chunk, Arrays.copyOfRange(screen.sendBuffer, 32 * chunk, 32 * chunk + 32),
                    display.chart.get((0xFFFF + 64 * chunk) & 0xFFFF));
        }
        // Pins the first six values of chunk 0, so any change in how chart rows are packed shows
        // up here.
        assertArrayEquals(new int[]{324, 745, 935, 1070, 1145, 399}, Arrays.copyOf(display.chart.get(0xFFFF), 6));
    }

    @Test
    public void eightKUploadResendsAFailedChunkOnceThenGoesOnInOrder() throws Exception {
        display = new AzanDisplay(20, 5000);
        // On the 8K display chunk n starts at 5000 + 4n, so the failed chunk 2 is at 5008.
        display.failChunk = 2;
        ActivityController<LoadedChartActivity> screen = openChartUpload("8K device");

        screen.get().sendDataButton.performClick();
        // Six writes are enough to see the resend; the screen is then torn down so the upload
        // stops.
        waitFor(() -> display.offsets.size() >= 6);
        screen.pause().stop().destroy();
        // 5008 appears twice, once for the failed write and once for the resend; after that the
        // offsets go on in order.
        assertEquals(Arrays.asList(5000, 5004, 5008, 5008, 5012, 5016), display.offsets.subList(0, 6));
    }

    /** Loads the central chart, connects to the display and opens Send Chart once its size is known. */
    private ActivityController<LoadedChartActivity> openChartUpload(String deviceType) throws Exception {
        // The chart screen reads its rows from time.csv in app storage, filled here from the
        // central chart file.
        ChartFileReader.getInstance().writeFile(app,
                new String(Files.readAllBytes(Paths.get("stubs/server/pub/times/central.csv")), StandardCharsets.UTF_8), "time.csv");
        // Chooses the chart the upload screen will load, as a serialized PrayerRecord.
        AppPreferences.getInstance().putStringSetting(app, "selectedChart",
                EventLogger.serialize(new PrayerRecord("1,Central Masjid,Standard,Shafi,0,1/1/2021,Six times,x")));
        HardwareInterfaceActivity menu = connect(display.start()).get();
        click(menu, R.string.btn_update_chart);
        ActivityController<LoadedChartActivity> screen = next(menu, LoadedChartActivity.class);
        // Both the display-type toast and the loaded chart rows are needed before Send can run.
        waitFor(() -> deviceType.equals(ShadowToast.getTextOfLatestToast()) && screen.get().chartRows != null);
        return screen;
    }

    @Test
    public void masjidNameIsSentFramedAndBadNamesAreRefused() throws Exception {
        HardwareInterfaceActivity menu = connect(20, 0xFFFF).get();
        click(menu, R.string.btn_masjid_name);
        MasjidhNameSetting screen = next(menu, MasjidhNameSetting.class).get();
        EditText name = screen.findViewById(R.id.txtMasjidhName);
        click(screen, R.string.btn_send_masjid_name);
        // An empty name is refused with an alert and nothing is sent.
        assertEquals("Please enter a name!", alert());
        name.setText("Main#Masjid");
        click(screen, R.string.btn_send_masjid_name);
        // '#' is refused; the frame below uses '$' and '#' as its delimiters.
        assertTrue(alert().startsWith("Only characters"));
        name.setText("Main Masjid");
        // The counter updates as the text changes: "Main Masjid" is 11 characters.
        assertEquals("11 out of 50 characters", screen.countInfo.getText().toString());
        click(screen, R.string.btn_send_masjid_name);
        waitFor(() -> "Name Updated".equals(ShadowToast.getTextOfLatestToast()));
        // The name goes out framed as 'H', '$', the name, '#'.
        assertEquals("H$Main Masjid#", new String(display.other(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void setDateAndTimeSendsThePickedDateAndTime() throws Exception {
        HardwareInterfaceActivity menu = connect(20, 0xFFFF).get();
        click(menu, R.string.btn_update_time);
        SetDateAndTime screen = next(menu, SetDateAndTime.class).get();
        click(screen, R.string.btn_pick_date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March.
        datePicker.updateDate(2026, 2, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.string.btn_pick_time);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 9);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Thursday, 5 March 2026  07:09", screen.dateTimeText.getText().toString());

        // 0xAA bytes are counted before sending so that only the two the send adds are checked at
        // the end.
        int commands = count(display.received(), 0xAA);
        click(screen, R.string.btn_send_date_time);
        waitFor(() -> "Time updated".equals(alert()));
        String sent = hex(display.other());
        // Read as sendNumber frames: slot 0 day 5, slot 1 month 3, slot 2 year 2026, slot 4 hour
        // 7, slot 3 minute 9; the value in slot 5 is left out of both checks.
        assertTrue(sent, sent.startsWith("48 f4 00 05 f4 01 03 f4 02 20 26 f4 04 07 f4 03 09 f4 05 "));
        assertTrue(sent, sent.endsWith(" f4 06 05 f4 0f 64 2a"));
        assertEquals(commands + 2, count(display.received(), 0xAA));
    }

    @Test
    public void audioSettingsSendBuzzerAndVibration() throws Exception {
        HardwareInterfaceActivity menu = connect(20, 0xFFFF).get();
        click(menu, R.string.btn_audio_settings);
        AudioSettings screen = next(menu, AudioSettings.class).get();
        int commands = count(display.received(), 0xAA);
        // One click ticks the buzzer; vibration stays off, so the send carries one on and one off.
        screen.buzzerCheck.performClick();
        assertTrue(screen.buzzerCheck.isChecked());
        assertFalse(screen.vibrationCheck.isChecked());
        click(screen, R.string.btn_send_settings);
        waitFor(() -> "Settings Updated!".equals(ShadowToast.getTextOfLatestToast()));
        // Sending adds two 0xAA command bytes, one per setting.
        assertEquals(commands + 2, count(display.received(), 0xAA));
    }

    // --- the way there: connect screen, pick the display, Connect, the display menu opens

    private ActivityController<HardwareInterfaceActivity> connect(int version, int sizeHeader) throws Exception {
        // Builds and starts a display with the given version and size header, then connects to it.
        return connect(new AzanDisplay(version, sizeHeader).start());
    }

    private ActivityController<HardwareInterfaceActivity> connect(AzanDisplay started) throws Exception {
        display = started;
        BlueToothConnect screen = Robolectric.buildActivity(BlueToothConnect.class).setup().get();
        pick(screen);
        // The connect button turns on only once the picked device has been selected.
        waitFor(() -> screen.connectButton.isEnabled());
        screen.connectButton.performClick();
        waitFor(() -> screen.connected);
        // Gives the screen the second it waits before opening the display menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(screen, HardwareInterfaceActivity.class);
    }

    private static void pick(BlueToothConnect screen) {
        ListView list = screen.findViewById(R.id.devicesListView);
        // Runs pending work so the list rows exist before the first one is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // The first row must be the display, or the click below would pick another device.
        assertTrue(((TextView) row.findViewById(R.id.txtPairedDeviceName)).getText().toString().startsWith(AzanDisplay.NAME));
        row.performClick();
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // Takes the intent the screen last started, so extras set by the app reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with that intent starts the screen as the app would, with the same extras.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void click(Activity activity, int text) {
        // Buttons are found by their label text, so a renamed label breaks the lookup rather than
        // clicking the wrong button.
        View button = findButton(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull("no button " + activity.getString(text), button);
        button.performClick();
    }

    private static Button rowTime(ListView list, int row) {
        // The list rebuilds its rows on the main looper after a change, so it is drained before a
        // row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(row).findViewById(R.id.btnNiskIkkaTime);
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("PrayerTimeSettings", 0);
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet, so comparisons with equals stay false rather than
        // throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static int count(byte[] bytes, int value) {
        int n = 0;
        for (byte b : bytes) {
            // Masking with 0xFF compares the unsigned value, so (byte) 0xAA counts as 170 and not
            // -86.
            n += (b & 0xFF) == value ? 1 : 0;
        }
        return n;
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Lower-case two-digit bytes with single spaces: {0x48, (byte) 0xF4} gives "48 f4".
            text.append(text.length() > 0 ? " " : "").append(String.format("%02x", b));
        }
        return text.toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten seconds is the default deadline for replies from the display.
        waitFor(done, 10000);
    }

    /** Runs the main looper, its clock keeping pace with real time, until done or the deadline. */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // Fails the test as soon as the deadline passes with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The looper clock and real time each move 20 ms, so delayed posts fire while
            // background threads get time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
