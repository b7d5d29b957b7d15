/*
 * Checks the smaller rules the display screens rest on, mostly without a live display. reset
 * builds a BluetoothConnection whose reader thread writes into the in-memory wire buffer and
 * installs it as the commander's sender, so every command a test sends can be read back from wire
 * as bytes. Replies are fed in either through the reader's dispatchData or by publishing a
 * ReceivedDataFromDevice event with publish; both then drain the main looper so the screens react
 * before the asserts. The alert, hex and waitFor helpers come from AzanDisplayJobsTest.
 */
package com.galvolix.praytime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galvolix.praytime.AzanDisplayJobsTest.alert;
import static com.galvolix.praytime.AzanDisplayJobsTest.hex;
import static com.galvolix.praytime.AzanDisplayJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import shared.common.util.broadcast.EventLogger;
import app.bluetooth.BluetoothConnection;
import app.prayer.core.events.EventType;
import app.prayer.times.PrayerMethod;
import app.store.HardwareCommander;

import com.galvolix.praytime.activities.AzanSettingsActivity;
import com.galvolix.praytime.activities.LoadedChartActivity;
import com.galvolix.praytime.activities.MasjidhNameSetting;
import com.galvolix.praytime.activities.SetDateAndTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.AzanDisplay;

/** The rules the display jobs rest on: number frames, replies, display type, names, settings bytes. */
@RunWith(RobolectricTestRunner.class)
public class AzanDisplayRulesTest {
    private Context app;
    /**
     * Collects every byte the commander sends; tests read it with hex or check its size.
     */
    private final ByteArrayOutputStream wire = new ByteArrayOutputStream();

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EventLogger.receivers.clear();
        EventLogger.contexts.clear();
        PrayerMethod.cache = null;
        // Built by hand so no real connect runs; each test starts with the sender in place.
        BluetoothConnection connection = new BluetoothConnection();
        connection.context = app;
        // Replies are posted through this handler, which is why they only reach receivers once the
        // main looper runs.
        connection.handler = new Handler(Looper.getMainLooper());
        connection.socket = AzanDisplay.pair().createInsecureRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
        connection.readerThread = connection.new ReaderThread(connection.socket);
        // Redirecting the reader's output here is what makes sent commands visible in wire.
        connection.readerThread.output = wire;
        HardwareCommander.getInstance().sender = connection;
    }

    @Test
    public void sendNumberWritesSlotThenPackedBcd() {
        HardwareCommander commander = HardwareCommander.getInstance();
        commander.sendNumber(0, 1);
        commander.sendNumber(7, 2);
        commander.sendNumber(123, 3);
        commander.sendNumber(2026, 15);
        // Each call writes f4, the slot, then the value in packed BCD: 7 gives 07, 123 needs two
        // bytes 01 23, and 2026 gives 20 26.
        assertEquals("f4 01 00 f4 02 07 f4 03 01 23 f4 0f 20 26", hex(wire.toByteArray()));
        // Without a connection nothing is sent, as with the other commands.
        commander.sender = null;
        commander.sendNumber(5, 1);
    }

    @Test
    public void repliesAreDataVersionOrDisconnectByTheFlagsAndArriveOnTheMainThread() {
        List<Intent> events = new ArrayList<>();
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (EventType type : new EventType[]{EventType.ReceivedDataFromDevice, EventType.ReceivedConnectedToDevice,
                EventType.ReceivedDisconnectedTheDevice}) {
            receivers.add(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    assertEquals(Looper.getMainLooper(), Looper.myLooper());
                    events.add(intent);
                }
            });
            // One receiver for each of the three reply events; each also checks it runs on the
            // main thread.
            EventLogger.registerReceiver(app, type, receivers.get(receivers.size() - 1));
        }
        BluetoothConnection connection = HardwareCommander.getInstance().sender;
        BluetoothConnection.ReaderThread reader = connection.readerThread;

        // Only the first byte counts: a length of 1 makes the data event carry {21}.
        reader.dispatchData(new byte[]{21, 0}, 1);
        connection.connected = true;
        // Two bytes 0xFF 0xFF arrive as the number 65535 in the Data extra.
        reader.dispatchData(new byte[]{(byte) 0xFF, (byte) 0xFF, 9}, 2);
        reader.dispatchData(new byte[]{21}, 1);
        assertFalse(connection.connected);
        connection.pendingConnect = true;
        reader.dispatchData(new byte[]{10}, 1);
        assertFalse(connection.pendingConnect);
        // dispatchData only posts to the main looper; nothing is delivered until it is idled.
        assertTrue("delivered before the main thread ran", events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, events.size());
        assertEquals(EventType.ReceivedDataFromDevice.name(), events.get(0).getAction());
        assertArrayEquals(new byte[]{21}, events.get(0).getByteArrayExtra("Data"));
        assertEquals(EventType.ReceivedDataFromDevice.name(), events.get(1).getAction());
        assertEquals(65535, EventLogger.readLongExtra("Data", events.get(1)));
        assertEquals(EventType.ReceivedConnectedToDevice.name(), events.get(2).getAction());
        assertEquals(21, EventLogger.readLongExtra("Version", events.get(2)));
        // The connection keeps the version from the one-byte 21 reply.
        assertEquals(21, connection.hardwareVersion);
        assertEquals(EventType.ReceivedDisconnectedTheDevice.name(), events.get(3).getAction());
        assertEquals(0, EventLogger.readLongExtra("Version", events.get(3)));

        // Once the data receiver is unregistered, later data is not delivered and the count stays
        // at 4.
        EventLogger.unregisterReceiver(app, receivers.get(0));
        reader.dispatchData(new byte[]{1}, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, events.size());
    }

    @Test
    public void aSizeHeaderOf8000IsAn8KDisplayOnBothScreens() throws Exception {
        ActivityController<AzanSettingsActivity> controller = Robolectric.buildActivity(AzanSettingsActivity.class).setup();
        AzanSettingsActivity settings = controller.get();
        waitFor(() -> settings.awaitingDisplayType);
        // 0x1F * 256 + 0x40 = 8000, the size header of an 8K display.
        publish(0x1F, 0x40);
        assertFalse(settings.isNewDisplay);
        assertEquals("8K device", ShadowToast.getTextOfLatestToast());
        controller.destroy();

        Intent upload = new Intent(app, LoadedChartActivity.class).putExtra("ALLOW_SEND_DATA", true);
        LoadedChartActivity chart = Robolectric.buildActivity(LoadedChartActivity.class, upload).setup().get();
        waitFor(() -> chart.awaitingHeader);
        // A single byte such as 'S' is ignored while the screen waits for the two-byte header.
        publish('S');
        assertTrue("a one-byte reply is no header", chart.awaitingHeader);
        publish(0x1F, 0x40);
        assertFalse(chart.awaitingHeader);
        assertFalse(chart.useNewDisplay);
        assertEquals("8K device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void masjidNamesAreLimitedInCharactersAndLength() {
        // Letters, digits, spaces, '-', '/' and ':' are allowed.
        for (String good : new String[]{"Masjid Al-Noor 2", "Block 7/B: Hall"}) {
            assertTrue(good, MasjidhNameSetting.isValidName(good));
        }
        // Refused: empty, the frame characters '#' and '$', non-ASCII 'é', '_' and a newline.
        for (String bad : new String[]{"", "Masjid#1", "$Main", "Café", "Main_Hall", "Noor\n"}) {
            assertFalse(bad, MasjidhNameSetting.isValidName(bad));
        }
        MasjidhNameSetting screen = Robolectric.buildActivity(MasjidhNameSetting.class).setup().get();
        EditText name = screen.findViewById(R.id.txtMasjidhName);
        // 50 characters is the limit and is still accepted.
        name.setText("M".repeat(50));
        assertEquals("50 out of 50 characters", screen.countInfo.getText().toString());
        name.setText("M".repeat(51));
        assertEquals(screen.getString(R.string.masgid_name_error_number_of_char_limit), screen.countInfo.getText().toString());
        // Sending an over-long name shows the alert and writes nothing to the display.
        screen.onSendMasjdNameClick(null);
        assertEquals("Name length can't exceed 50 characters", alert());
        assertEquals(0, wire.size());
    }

    @Test
    public void azanEntriesReadBackAsTheyWereWritten() {
        AzanSettingsActivity screen = Robolectric.buildActivity(AzanSettingsActivity.class).get();
        for (boolean newDisplay : new boolean[]{true, false}) {
            screen.isNewDisplay = newDisplay;
            PrayerMethod[] entries = {new PrayerMethod(1, true, true, 23, 59), new PrayerMethod(3, false, false, 0, 45),
                    new PrayerMethod(5, true, false, 0, 15)};
            for (PrayerMethod written : entries) {
                byte[] memory = new byte[60];
                // Reset so each entry's writes fill the address and data buffers from index 0.
                screen.writeIndex = 0;
                screen.writeEntryWithTime(written, 38, 0, 21);
                for (int i = 0; i < screen.writeIndex; i++) {
                    // Replays the buffered writes into a blank 60-byte memory, address by address.
                    memory[screen.addressBuffer[i]] = screen.dataBuffer[i];
                }
                // Starts with special flipped, so a decode that leaves the field alone fails the
                // check.
                PrayerMethod read = new PrayerMethod(written.code, false, !written.special, 0, 0);
                screen.decodeEntry(read, memory[38], memory[21], memory[22], memory[0]);
                String what = (newDisplay ? "64K " : "8K ") + written.hour + ":" + written.minute;
                assertEquals(what, written.special, read.special);
                // Only special entries keep their hour; others read back hour 0 with the minutes
                // alone.
                assertEquals(what, written.special ? written.hour : 0, read.hour);
                assertEquals(what, written.minute, read.minute);
                // the 64K display keeps reversed flags in address 46 instead
                assertEquals(what, !newDisplay && written.reversed, read.reversed);
            }
        }
    }

    @Test
    public void displaysEndingInOneTakeTheWeekdaySlots() throws Exception {
        // A remembered version ending in 1 turns on the weekday slots.
        app.getSharedPreferences("PrayerTimeSettings", 0).edit().putInt("LastConnectedHardwareVersion", 21).commit();
        SetDateAndTime screen = Robolectric.buildActivity(SetDateAndTime.class).setup().get();
        assertTrue(screen.hasWeekday);
        screen.year = 2026;
        // Month is zero-based here, so 11 goes out as 12.
        screen.month = 11;
        screen.day = 31;
        screen.hour = 23;
        screen.minute = 30;
        screen.weekday = 5;
        screen.onSendDateTimeClick(null);
        waitFor(() -> "Time updated".equals(alert()));
        String sent = hex(wire.toByteArray());
        // Day 31 goes to slot 3, month 12 to slot 4, year 2026 to slot 5 and hour 23 to slot 6;
        // slot 8's value is left out of both checks.
        assertTrue(sent, sent.startsWith("f4 00 00 f4 03 31 f4 04 12 f4 05 20 26 f4 06 23 f4 07 29 f4 08 "));
        // Weekday 5 goes out in slot 9 before the closing frame.
        assertTrue(sent, sent.endsWith(" f4 09 05 f4 0f 64 2a"));
    }

    private void publish(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Ints let the caller write byte values such as 0x40 without casts; each is cut to its
            // low 8 bits.
            data[i] = (byte) bytes[i];
        }
        HashMap<String, byte[]> extras = new HashMap<>();
        extras.put("Data", data);
        // Arrives on the same event as a device reply, so the screen cannot tell it from one.
        EventLogger.sendEvent(app, EventType.ReceivedDataFromDevice, extras);
        // Drains the looper so receivers have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
