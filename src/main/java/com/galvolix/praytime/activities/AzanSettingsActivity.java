/*
 * Shows 14 prayer-time entries and exchanges them with a Bluetooth display as bytes tagged with
 * device addresses. On creation it builds or reuses a shared entry list, shows a progress dialog
 * and starts a wake task. The receiver treats the first answer, while awaitingDisplayType is set,
 * as the display type and sets isNewDisplay from it. Later answers, while loadMode is on and
 * receiving is not paused, are copied into dataBuffer at positions 33 to 50. The decode methods
 * turn received bytes into entries, and the write methods append bytes and their addresses to two
 * parallel buffers for sending, with flags packed into a category byte by the bit helpers.
 */
package com.galvolix.praytime.activities;

import shared.common.util.broadcast.EventLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.activity.tasks.AzanPlayRunnable;
import app.activity.tasks.AzanStatusRunnable;
import app.activity.tasks.AzanTimerCancelTask;
import app.activity.tasks.AzanTimerStarter;
import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.DeviceWakeTask;
import app.activity.tasks.ProgressDialogShowTask;
import app.activity.tasks.SettingsReadTask;
import app.activity.tasks.SettingsSendTask;
import app.activity.tasks.SettingsWriteTask;
import app.activity.tasks.AzanSettingsRunnable;
import app.prayer.times.PrayerMethod;
import app.store.AppPreferences;
import app.store.HardwareCommander;
import app.ui.adapters.SettingsAdapter;

import app.prayer.core.events.EventType;

import com.galvolix.praytime.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AzanSettingsActivity extends BaseBluetoothActivity {

    public ListView settingList;
    public Boolean displayEnabled;
    public SettingsAdapter settingsAdapter;

    public Boolean loadMode = true;
    /**
     * In the write methods dataBuffer[i] holds a value and addressBuffer[i] the device address it
     * goes to; in load mode the receiver writes into dataBuffer at the device address itself.
     */
    public byte [] dataBuffer = new byte[60];
    public byte [] addressBuffer = new byte[60];
    /**
     * writeIndex is the next free slot in both buffers; each write method advances it by two or
     * three.
     */
    public int recordCount = 0;
    public int writeIndex = 0;

    public byte [] stagingBuffer = new byte[60];

    /**
     * Next device address to request or fill; it starts at 33 and requests stop once it passes 50,
     * giving 18 addresses (33 to 50).
     */
    public int addressCounter = 33;
    /**
     * Chooses the category byte layout: the new layout uses only bit 0, the old one also uses bit
     * 1 for the reversed flag.
     */
    public Boolean isNewDisplay = true;
    public Boolean awaitingDisplayType = false;
    public Boolean receivingPaused = false;
    public Boolean busy = false;

    public int progress = 0;

    public CountDownTimer timeoutTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azan_settings);

        // The result is passed into every default entry built below.
        this.displayEnabled = AppPreferences.getInstance().isHardwareVersionEndingInOne(this);
        this.settingList = (ListView) findViewById(R.id.niskIkSettingList);
        // The 14 entries below are only built on the first visit, so a later change of display
        // version does not rebuild them.
        // The default entries are built once and shared afterwards
        if (PrayerMethod.cache == null) {
            PrayerMethod.cache = new ArrayList<>();
            for (int index = 0; index < 14; index++) {
                PrayerMethod.cache.add(PrayerMethod.createDefault(index, displayEnabled));
            }
        }
        this.settingsAdapter = new SettingsAdapter(PrayerMethod.cache, getApplicationContext());

        setTitle(R.string.activity_title_time_setting);
        settingList.setAdapter(this.settingsAdapter);

        // The progress dialog is queued on the UI thread before the wake task starts in the
        // background.
        runOnUiThread(new ProgressDialogShowTask(this, "Getting Display Type"));
        AsyncTask.execute(new DeviceWakeTask(this));

        EventLogger.registerReceiver(getApplicationContext(), EventType.ReceivedDataFromDevice, dataReceiver);
    }

    public final void sendSyncRequest(){
        // Any running timeout is cancelled first; AzanTimerStarter starts a new one after the
        // frame is sent, so each request gets its own timeout.
        this.runOnUiThread(new AzanTimerCancelTask(this));
        // Matches the receiver's limit, so nothing is requested past address 50.
        if(this.addressCounter > 50) return;
        Timer timer = new Timer();
        // The frame goes out on the Timer's own thread after 100 ms, which is why the timer start
        // is posted back to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                byte[] command = {-5};
                // addressCounter is read when the task runs, not when it is scheduled, so a change
                // made within the 100 ms is sent.
                byte[] data = {(byte) addressCounter};
                HardwareCommander.getInstance().sendFrame(command, data);
                runOnUiThread(new AzanTimerStarter(AzanSettingsActivity.this));
                // One request per timer, so its thread ends here.
                timer.cancel();
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        EventLogger.unregisterReceiver(this, dataReceiver);
        super.onDestroy();
    }

    public void onLoadClick(View v){
        // Turning loadMode on lets the receiver store incoming data answers.
        this.loadMode = true;
        this.progress = 0;
        AsyncTask.execute(new SettingsReadTask(this));
    }

    public void onSendClick(View v){
        this.progress = 0;
        // With loadMode off the receiver ignores data answers other than the display type answer.
        this.loadMode = false;
        AsyncTask.execute(new SettingsSendTask(this));
    }

    /**
     * Tests one bit, for example getBit(2, 1) is true and getBit(2, 0) is false.
     */
    public static Boolean getBit(byte b, int bit){
        return (b & (1 << bit)) != 0;
    }

    /**
     * Sets or clears one bit; setBit(2, 0, true) gives 3 and setBit(3, 0, false) gives 2. Bits 0
     * to 7 survive the cast back to byte.
     */
    public static byte setBit(byte b, int bit, boolean value){
        int temp = b;
        int bitValue = (1 << bit);
        temp = value ? (temp | bitValue) : (temp & ~bitValue);
        return (byte)temp;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // A special entry carries its time as minutes packed into two unsigned bytes
    public void decodeEntry(PrayerMethod entry, byte category, byte highByte, byte lowByte, byte nameIndex) {
        // A cleared bit means the flag is true: bit 0 clear marks the entry special, and on old
        // displays bit 1 clear marks it reversed.
        if(isNewDisplay) {
            entry.special = !getBit(category, 0);
        } else {
            entry.reversed = !getBit(category, 1);
            entry.special = !getBit(category, 0);
        }

        if (entry.special) {
            int high = highByte;
            int low = lowByte;
            // Java bytes are signed, so negative values are lifted to 0..255 before the bytes are
            // combined.
            if(high < 0) high += 256;
            if(low < 0) low += 256;
            // For example high 0x01 and low 0xE0 (read as -32, lifted to 224) give 256 + 224 = 480
            // minutes, which is hour 8, minute 0.
            int minutes = (high << 8) + low;
            entry.hour = minutes / 60;
            entry.minute = minutes % 60;
        } else {
            // A non-special entry keeps nameIndex in its minute field and leaves hour unchanged.
            entry.minute = nameIndex;
        }
    }

    /**
     * Same flag and time decoding as decodeEntry, but a non-special entry's hour and minute are
     * left as they are.
     */
    public void decodeTime(PrayerMethod entry, byte category, byte highByte, byte lowByte) {
        if(isNewDisplay) {
            entry.special = !getBit(category, 0);
        } else {
            entry.reversed = !getBit(category, 1);
            entry.special = !getBit(category, 0);
        }
        if (entry.special) {
            int high = highByte;
            int low = lowByte;
            if(high < 0) high += 256;
            if(low < 0) low += 256;
            int minutes = (high << 8) + low;

            entry.hour = minutes / 60;
            entry.minute = minutes % 60;
        }
    }

    /**
     * Appends to both buffers at writeIndex: two time bytes for special entries, then the category
     * byte at categoryAddress.
     */
    public void writeEntry(PrayerMethod entry, int categoryAddress, int startAddress) {
        // New layout: start from 2 (bit 1 set) and set bit 0 for non-special, so special gives 2
        // and non-special 3. Old layout: bit 0 for non-special, bit 1 for not reversed.
        byte category = this.isNewDisplay ? setBit((byte)2, 0, !entry.special) : setBit(setBit((byte)0, 0, !entry.special), 1, !entry.reversed);
        if(entry.special) {
            byte [] timeBytes = entry.toBytes();
            dataBuffer[this.writeIndex] = timeBytes[0];
            dataBuffer[this.writeIndex + 1] = timeBytes[1];
            this.addressBuffer[this.writeIndex] = (byte)startAddress;
            // The pre-increment puts the second address one slot on and leaves writeIndex there,
            // and the next line steps past it. From writeIndex 0 a special entry fills slots 0 to
            // 2 and ends at 3; a non-special one fills slot 0 and ends at 1.
            this.addressBuffer[++this.writeIndex] = (byte)(startAddress + 1);
            ++this.writeIndex;
        }

        this.dataBuffer[this.writeIndex] = category;
        this.addressBuffer[this.writeIndex] = (byte)categoryAddress;
        ++this.writeIndex;
        entry.modified = true;
    }

    /**
     * Like writeEntry, but a non-special entry stores its minute value at minuteAddress before
     * the category byte.
     */
    public void writeEntryWithTime(PrayerMethod entry, int categoryAddress, int minuteAddress, int startAddress) {
        byte category = this.isNewDisplay ? setBit((byte)2, 0, !entry.special) : setBit(setBit((byte)0, 0, !entry.special), 1, !entry.reversed);
        // A non-special entry takes two slots (minute, then category) and a special one three (two
        // time bytes, then category).
        if(!entry.special) {
            this.dataBuffer[this.writeIndex] = (byte)entry.minute;
            this.addressBuffer[this.writeIndex] = (byte)minuteAddress;
        } else {
            byte [] data = entry.toBytes();
            dataBuffer[this.writeIndex] = data[0];
            dataBuffer[this.writeIndex + 1] = data[1];
            this.addressBuffer[this.writeIndex] = (byte)startAddress;
            this.addressBuffer[++this.writeIndex] = (byte)(startAddress + 1);
        }

        // This single step moves past the minute slot, or past the second time byte that the
        // pre-increment above already reached.
        ++this.writeIndex;
        this.dataBuffer[this.writeIndex] = category;
        this.addressBuffer[this.writeIndex] = (byte)categoryAddress;
        ++this.writeIndex;
        entry.modified = true;
    }

    // First answer tells the display type, later answers fill the data buffer while loading
    public final DataReceiver dataReceiver = new DataReceiver();

    public class DataReceiver extends BroadcastReceiver {
        /**
         * Exposes the enclosing activity to code that holds the receiver.
         */
        public final AzanSettingsActivity outer = AzanSettingsActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("Data");
            // Broadcasts with no bytes are dropped before any state changes.
            if(data == null || data.length < 1) return;
            if(awaitingDisplayType) {
                long dataSize = EventLogger.readLongExtra("Data", intent);
                // The long value under "Data" picks the layout: 8001 means the new display, 8000
                // the old one. The flag is then cleared so later answers count as data.
                isNewDisplay = dataSize > 8000;
                awaitingDisplayType = false;

                // The play runnable runs on the main looper after 100 ms; the status runnable is
                // queued on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new AzanPlayRunnable(this), 100);
                runOnUiThread(new AzanStatusRunnable(this));
            } else if (loadMode) {
                if (receivingPaused)
                    return;

                progress = 0;
                // The bytes land at consecutive addresses: starting at 33, a 20-byte answer fills
                // 33 to 50 and the loop stops with the counter at 51, dropping the last two bytes.
                for (byte b : data) {
                    dataBuffer[addressCounter++] = b;
                    if (addressCounter > 50)
                        break;
                }

                Runnable next;
                // Once past 50 the timeout is cancelled and the write task runs; otherwise
                // AzanSettingsRunnable runs. Either one is started off the UI thread.
                if(addressCounter > 50) {
                    runOnUiThread(new AzanTimerCancelTask(AzanSettingsActivity.this));
                    next = new SettingsWriteTask(this);
                } else {
                    next = new AzanSettingsRunnable(this);
                }
                AsyncTask.execute(next);
                return;
            }
        }
    }
}
