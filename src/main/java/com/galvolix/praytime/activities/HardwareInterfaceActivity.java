/*
 * Menu screen for the connected display. Its buttons open the settings, name, time and chart
 * screens, and the two Hijri buttons shift a stored day offset and send one byte to the device.
 * onStart and onStop each post a shared task to the main looper 10 ms later: HardwareByteSender
 * when the screen starts and HardwareQueryTask when it stops.
 */
package com.galvolix.praytime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.HardwareByteSender;
import app.activity.tasks.HardwareQueryTask;
import app.bluetooth.BluetoothConnection;
import app.store.HardwareCommander;
import app.base.core.store.HijriAdjustStore;

import com.galvolix.praytime.R;

public class HardwareInterfaceActivity extends BaseBluetoothActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_interface);
        this.setTitle(R.string.activity_title_display_menu);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posted rather than run directly, so it executes after onStart has returned.
        new Handler(getMainLooper()).postDelayed(HardwareByteSender.INSTANCE, 10);
    }

    @Override
    public void onStop() {
        super.onStop();

        new Handler(getMainLooper()).postDelayed(HardwareQueryTask.instance, 10);
    }

    public void onSettingClick(View v) {
        Intent intent = new Intent(this, AzanSettingsActivity.class);
        this.startActivity(intent);
    }

    public void onAudioSettingClick(View v) {
        Intent myIntent = new Intent(this, AudioSettings.class);
        this.startActivity(myIntent);
    }

    public void onMasjidNameSettingsClick(View v) {
        Intent myIntent = new Intent(this, MasjidhNameSetting.class);
        this.startActivity(myIntent);
    }

    public void onHijiraUpClick(View v) {
        HijriAdjustStore hijri = HijriAdjustStore.getInstance();
        // The offset is changed and saved even when no device is connected; only the byte send
        // depends on a connection.
        ++hijri.dayOffset;
        hijri.save(this.getApplicationContext());

        BluetoothConnection sender = HardwareCommander.getInstance().sender;
        if (sender != null) {
            // A single '+' byte; the down button sends '-' instead.
            byte[] sendData = new byte[] { '+' };
            sender.write(sendData);
        }
    }

    public void onHijiraDownClick(View v) {

        HijriAdjustStore hijri = HijriAdjustStore.getInstance();
        // Mirror of onHijiraUpClick: the offset moves one day back and is saved, then '-' is sent
        // if a connection exists.
        --hijri.dayOffset;
        hijri.save(this.getApplicationContext());

        BluetoothConnection sender = HardwareCommander.getInstance().sender;
        if (sender != null) {
            byte[] sendData = new byte[]{'-'};
            sender.write(sendData);
        }
    }

    public void onUpdateTimeClick(View v) {
        Intent myIntent = new Intent(this, SetDateAndTime.class);
        this.startActivity(myIntent);
    }

    public void onUpdateChartClick(View v) {
        Intent myIntent = new Intent(this, LoadedChartActivity.class);
        // Makes LoadedChartActivity show its send button and register for device replies.
        myIntent.putExtra("ALLOW_SEND_DATA", true);
        this.startActivity(myIntent);
    }

    public void onChartClick(View v) {
        Intent myIntent = new Intent(this, ChartListSearchActivity.class);
        this.startActivity(myIntent);
    }
}
