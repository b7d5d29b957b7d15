/*
 * Shows the selected chart's daily times. When opened with ALLOW_SEND_DATA, it uploads them to the
 * device in acknowledged chunks. onStart loads the rows through UI-thread tasks and a background
 * LoadChartRunnable. onUploadChartClick packs the zuhr-to-jumua values, plus three more with extra
 * prayers, into sendBuffer and starts ChartInitTask. DataReceiver first takes a size header that
 * sets dataSize, maxDataSize and useNewDisplay. After that, each 'S' reply calls sendNextChunk,
 * and each 'F' reply steps sendIndex and dataSize back and schedules ChartStopTask a second later.
 */
package com.galvolix.praytime.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import shared.common.util.broadcast.EventLogger;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.CancelTimerRunnable;
import app.activity.tasks.ChartInitTask;
import app.activity.tasks.ChartRefreshTask;
import app.activity.tasks.ChartSendRunnable;
import app.activity.tasks.ChartStartTask;
import app.activity.tasks.ChartStopTask;
import app.activity.tasks.ChartTimerStartTask;
import app.activity.tasks.ChartResultTask;
import app.activity.tasks.LoadChartRunnable;
import app.activity.tasks.ProgressDialogShowTask;
import app.activity.tasks.ProgressCompleteTask;
import app.activity.tasks.ResetFlagRunnable;
import app.prayer.times.PrayerRecord;
import app.prayer.times.PrayerSchedule;
import app.store.AppPreferences;
import app.store.ChartCache;
import app.store.HardwareCommander;
import app.ui.adapters.DayTimeAdapter;

import app.prayer.core.events.EventType;

import com.galvolix.praytime.R;

import java.util.ArrayList;

public class LoadedChartActivity extends BaseBluetoothActivity {

    public static final int DEFAULT_VALUE = 0;

    public String loadedChartName = "";

    public ArrayList<PrayerSchedule> chartRows;
    public DayTimeAdapter adapter;
    public ListView dailyList;
    public Button sendDataButton, loadedChartButton, oldDisplayButton, newDisplayButton, editChartButton;

    /**
     * allowSendData comes from the intent. While awaitingHeader is TRUE, the next reply longer
     * than one byte is read as the size header, and waitingForAck must be set for 'S' and 'F'
     * replies to be acted on.
     */
    public Boolean allowSendData, awaitingHeader = Boolean.FALSE, waitingForAck = Boolean.FALSE;
    /**
     * Stepped back on failed chunks; onUploadChartClick resets it to maxDataSize, the size the
     * header reported.
     */
    public long dataSize = 4096;
    public long maxDataSize = 4096;
    /**
     * Position in sendBuffer of the next value to send; it is 0 at the start of each upload.
     */
    public int sendIndex = 0;
    public int[] sendBuffer;
    /**
     * Set from the header size or by the two display buttons. It picks the step-back sizes in the
     * failure branch: 32 and 64 when true, 4 and 4 when false.
     */
    public Boolean useNewDisplay = true;
    public Boolean isStopped = Boolean.FALSE;
    public Boolean isCancelled = Boolean.FALSE;
    public int packetCounter = 0;
    /**
     * Counts consecutive 'F' replies; any 'S' reply or a new header resets it to 0.
     */
    public int failureCount = 0;
    public boolean hasExtraPrayers = false;

    public CountDownTimer countdownTimer;

    /**
     * month is 1-based, with 2 for February. A year divisible by 400 gives February 29 days; one
     * divisible by 100 otherwise gives 28; one divisible by 4 otherwise gives 29. Any month value
     * not listed, including out-of-range ones, gets 31.
     */
    public static int daysInMonth(int month, int year) {
        int days;

        if (month == 4 || month == 6 || month == 9 || month == 11) {
            // April, June, September and November
            days = 30;
        } else {
            if (month == 2) {
                // February
                days = 28;
                // If the year is a leap year it gets an extra day
                if (year % 400 == 0 || (year % 100 != 0 && year % 4 == 0)) {
                    days += 1;
                }
            } else {
                // All other months
                days = 31;
            }
        }

        return days;
    }

    public static void sendNextChunk(LoadedChartActivity activity) {
        // The pending reply timer is cancelled on every call, before anything else.
        activity.runOnUiThread(new CancelTimerRunnable(activity));

        // While values remain, the reply timer restarts, the flag is reset and ChartSendRunnable
        // sends the next chunk in the background. Once sendIndex reaches the end, a ping goes out
        // and the completion message follows.
        if (activity.sendBuffer.length > activity.sendIndex) {
            activity.runOnUiThread(new ChartTimerStartTask(activity));
            activity.runOnUiThread(new ResetFlagRunnable(activity));
            AsyncTask.execute(new ChartSendRunnable(activity));
        } else {
            HardwareCommander.getInstance().sendPing();

            // Yield for a moment
            try {
                // Blocks the calling thread for 100 ms between the ping and the completion
                // message.
                Thread.sleep(100);
            } catch (Exception e) {
                // Do nothing...
            }

            activity.runOnUiThread(new ProgressCompleteTask(activity, "Update finished!", null));
        }
    }

    /**
     * A single receiver instance, registered in onCreate only when sending is allowed.
     */
    public final DataReceiver dataReceiver = new DataReceiver();

    public class DataReceiver extends BroadcastReceiver {
        public final LoadedChartActivity outer = LoadedChartActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            // When we receive a response...
            byte[] data = intent.getByteArrayExtra("Data");

            // Missing or empty payloads are ignored.
            if (data != null && data.length >= 1) {
                if (awaitingHeader) {
                    // A one-byte reply while waiting for the header is skipped, so awaitingHeader
                    // stays set for the next reply.
                    if (data.length <= 1) {
                        return;
                    }

                    dataSize = EventLogger.readLongExtra("Data", intent);

                    // If data size > 8K we assume large display type...
                    maxDataSize = dataSize;
                    // Example: a header of 16384 selects the new display and 4096 the old one;
                    // exactly 8000 counts as old.
                    useNewDisplay = maxDataSize > 8000;

                    // ChartResultTask is given the receiver, not the activity; the receiver
                    // exposes the activity through outer.
                    runOnUiThread(new ChartResultTask(this));

                    awaitingHeader = Boolean.FALSE;
                    failureCount = 0;
                } else if (!isStopped) {
                    if (waitingForAck) {
                        if (data[0] == 'F') {
                            ++failureCount;

                            // The 21st consecutive failure ends the upload with a message and
                            // clears the count; sendIndex is not stepped back for that reply.
                            if (failureCount > 20) {
                                runOnUiThread(new ProgressCompleteTask(LoadedChartActivity.this, "Updating failed", null));
                                failureCount = 0;
                                return;
                            }

                            // On a failure reply, step back in the send buffer and in the offset
                            sendIndex = useNewDisplay
                                ? sendIndex - 32
                                : sendIndex - 4;
                            // Example on the new display: sendIndex 96 and dataSize 4096 become 64
                            // and 4032. On the old display, 96 and 4096 become 92 and 4092.
                            dataSize -= useNewDisplay ? 64 : 4;

                            packetCounter = 0;
                            // The reply timer stops here, so it cannot step back a second time.
                            runOnUiThread(new CancelTimerRunnable(LoadedChartActivity.this));

                            // Handler() binds to the looper of the thread running onReceive, and
                            // ChartStopTask runs there one second later.
                            new Handler().postDelayed(new ChartStopTask(this), 1000);

                        } else if (data[0] == 'S') {
                            // If we get a success message, reset the failureCount...
                            failureCount = 0;

                            packetCounter = 0;
                            // A success moves straight on to the next chunk from within the
                            // receiver.
                            LoadedChartActivity.sendNextChunk(LoadedChartActivity.this);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaded_chart);
        dailyList = findViewById(R.id.lstDailyList);
        adapter = new DayTimeAdapter(this);

        sendDataButton = findViewById(R.id.btnSendData);
        loadedChartButton = findViewById(R.id.btnLoadedChart);
        oldDisplayButton = findViewById(R.id.btnOldDisplay);
        newDisplayButton = findViewById(R.id.btnNewDisplay);
        editChartButton = findViewById(R.id.btnEditChart);
        setTitle(R.string.activity_title_chart_upload);

        // Defaults to false, so a plain launch offers only browsing and editing.
        allowSendData = getIntent().getBooleanExtra("ALLOW_SEND_DATA", false);
        this.hasExtraPrayers = AppPreferences.getInstance().isHardwareVersionEndingInOne(this);

        // Sending and editing exclude each other: one button is shown and the other hidden.
        if (allowSendData) {
            sendDataButton.setVisibility(View.VISIBLE);
            editChartButton.setVisibility(View.GONE);
        } else {
            sendDataButton.setVisibility(View.GONE);
            editChartButton.setVisibility(View.VISIBLE);
        }

        PrayerRecord chart = ChartCache.getInstance().getSelectedChart(this);
        if (chart == null) {
            // With a chart selected, the name stays empty here, so onStart normally loads it on
            // the first start.
            loadedChartName = "No chart loaded";
        }

        dailyList.setAdapter(adapter);

        if (allowSendData) {
            // Registered before ChartStartTask starts in the background, so replies to it have a
            // receiver.
            EventLogger.registerReceiver(this.getApplicationContext(), EventType.ReceivedDataFromDevice, dataReceiver);
            AsyncTask.execute(new ChartStartTask(this));

            // Both display buttons stay hidden; updateDisplayButtons only recolours them.
            oldDisplayButton.setVisibility(View.GONE);
            newDisplayButton.setVisibility(View.GONE);
            updateDisplayButtons();

        } else {
            oldDisplayButton.setVisibility(View.GONE);
            newDisplayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        PrayerRecord chart = ChartCache.getInstance().getSelectedChart(this);
        if (chart != null) {
            String selectedName = chart.name;

            // Coming back with the same chart skips the reload; a different chart reloads the
            // rows.
            if (selectedName.equals(loadedChartName)) {
                return;
            }

            loadedChartName = selectedName;
            loadedChartButton.setText(selectedName);
            loadedChartButton.setVisibility(View.VISIBLE);

            if (allowSendData) {
                editChartButton.setVisibility(View.GONE);
            } else {
                editChartButton.setVisibility(View.VISIBLE);
            }

            Button loadOtherChartButton = findViewById(R.id.btnLoadOtherChart);
            loadOtherChartButton.setText(R.string.btn_load_another_chart);

            this.runOnUiThread(new ProgressDialogShowTask(this, "Loading Data"));
            this.runOnUiThread(new ChartRefreshTask(this));
            AsyncTask.execute(new LoadChartRunnable(this));

        } else {
            // With no chart selected, the list is cleared and the name set to "..", so a later
            // selection differs and triggers a load.
            adapter.clear();
            loadedChartName = "..";
            loadedChartButton.setVisibility(View.GONE);
            editChartButton.setVisibility(View.GONE);

            Button loadOtherChartButton = findViewById(R.id.btnLoadOtherChart);
            loadOtherChartButton.setText(R.string.btn_load_a_chart);
        }
    }

    public void onUploadChartClick(View v) {
        this.packetCounter = 0;
        runOnUiThread(new ProgressDialogShowTask(this, "Loading Data To send "));

        int index = 0;
        // Reads chartRows, so a chart must already be loaded.
        int size = chartRows.size();

        // Nine values per day with extra prayers and six without; the fajr times are not packed.
        if (this.hasExtraPrayers) {
            this.sendBuffer = new int[3456];
        } else {
            this.sendBuffer = new int[2304];
        }

        // Each day's values are written back to back. For example, without extra prayers, the
        // third day (day 2) starts at index 12.
        for (int day = 0; day < size && chartRows.size() >= day; day++) {
            PrayerSchedule row = chartRows.get(day);

            this.sendBuffer[index++] = row.zuhrTime;
            this.sendBuffer[index++] = row.azrTime;
            this.sendBuffer[index++] = row.maghribTime;
            this.sendBuffer[index++] = row.ishaTime;
            this.sendBuffer[index++] = row.ishraqTime;
            this.sendBuffer[index++] = row.jumuaTime;

            if (this.hasExtraPrayers) {
                this.sendBuffer[index++] = row.iftarTime;
                this.sendBuffer[index++] = row.offsetA;
                this.sendBuffer[index++] = row.offsetB;
            }
        }

        // Every upload starts from the first value and from the full size the header reported.
        sendIndex = 0;
        dataSize = maxDataSize;

        // ChartInitTask runs off the main thread and begins the exchange.
        AsyncTask.execute(new ChartInitTask(this));
    }

    public void onChartClick(View v) {
        Intent myIntent = new Intent(this, ChartListSearchActivity.class);
        this.startActivity(myIntent);
    }

    @Override
    public void onDestroy() {
        EventLogger.unregisterReceiver(this, dataReceiver);
        super.onDestroy();
    }

    public void onEditChartClick(View v) {
        Intent myIntent = new Intent(this, DayTimeEditActivity.class);
        this.startActivity(myIntent);
    }

    public void onNewDisplayClick(View v) {
        // Overrides the choice made from the header size.
        useNewDisplay = Boolean.TRUE;
        updateDisplayButtons();
    }

    public void onOldDisplayClick(View v) {
        useNewDisplay = Boolean.FALSE;
        updateDisplayButtons();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    public final void updateDisplayButtons() {
        // Both buttons are hidden on every call; the colours mark the selected one green and the
        // other gray.
        oldDisplayButton.setVisibility(View.GONE);
        newDisplayButton.setVisibility(View.GONE);

        if (useNewDisplay) {
            oldDisplayButton.setBackgroundColor(Color.GRAY);
            newDisplayButton.setBackgroundColor(Color.GREEN);
        } else {
            oldDisplayButton.setBackgroundColor(Color.GREEN);
            newDisplayButton.setBackgroundColor(Color.GRAY);
        }
    }
}
