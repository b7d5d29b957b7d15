/*
 * Lets the user pick, connect to and remember a Bluetooth prayer display. onCreate wires the
 * views, asks for coarse location permission, closes the streams and socket of the connection held
 * by HardwareCommander, and installs a new BluetoothConnection there. It then registers receivers
 * for connect, disconnect and selection events, while button behavior lives in listener classes
 * that are handed this activity. On connect the version is shown and the hardware version is saved
 * in shared preferences. listPairedDevices and deviceFoundReceiver fill the device list with
 * paired and discovered devices.
 */
package com.galvolix.praytime.activities;

import shared.common.util.broadcast.EventLogger;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.tasks.BaseBluetoothActivity;
import app.activity.tasks.BluetoothCallbackAdapter;
import app.activity.tasks.BluetoothEnableListener;
import app.activity.tasks.BluetoothOffClickListener;
import app.activity.tasks.BluetoothToggleListener;
import app.activity.tasks.BluetoothUiRunnable;
import app.activity.tasks.ConnectButtonClickListener;
import app.activity.tasks.ConnectionStateUpdateTask;
import app.activity.tasks.DiscoveryToggleClickListener;
import app.activity.tasks.RememberDeviceClickListener;
import app.bluetooth.BluetoothConnection;
import app.bluetooth.NoopMessageCallback;
import app.store.AppPreferences;
import app.store.HardwareCommander;
import app.ui.adapters.BluetoothDeviceAdapter;

import app.prayer.core.events.EventType;

import com.galvolix.praytime.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

public class BlueToothConnect extends BaseBluetoothActivity {
    public BluetoothDeviceAdapter deviceAdapter;
    public TextView statusText;
    public TextView versionText;
    public BluetoothAdapter bluetoothAdapter;
    public CheckBox rememberCheckBox;
    public Button connectButton;
    public Button showOptionsButton;
    public Boolean initialized = false;

    /**
     * The disconnect receiver shows its alert only while this is false.
     */
    public Boolean connected = false;
    /**
     * Name shown in the connected and disconnected status messages.
     */
    public String selectedDeviceName = "";

    public final String TAG = BlueToothConnect.class.getSimpleName();

    public final BroadcastReceiver versionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long value = EventLogger.readLongExtra("Version", intent);
            // The version arrives as a long under "Version" and is formatted with the default
            // locale.
            String message = String.format(Locale.getDefault(), "Version:%d", value);
            runOnUiThread(new ConnectionStateUpdateTask(BlueToothConnect.this, true));
            versionText.setText(message);
            statusText.setText(String.format(Locale.getDefault(), "Connected %s", selectedDeviceName));

            // Read from the connection that onCreate installed on HardwareCommander; apply()
            // queues the preference write instead of blocking.
            int hardwareVersion = HardwareCommander.getInstance().sender.hardwareVersion;
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("PrayerTimeSettings", Context.MODE_PRIVATE).edit();
            editor.putInt("LastConnectedHardwareVersion", hardwareVersion);
            editor.apply();
        }
    };

    public final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!connected){
                showAlert("Azan Display is disconnected!! Try connect again!");
            }
            runOnUiThread(new ConnectionStateUpdateTask(BlueToothConnect.this, false));
            versionText.setText("Display Disconnected!");
            statusText.setText(String.format(Locale.getDefault(), "Disconnected %s", selectedDeviceName));
        }
    };

    public final BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("isSuccess");
            // Success needs a present, non-empty array whose first byte is non-zero; a missing
            // array counts as failure.
            boolean success = data != null && data.length > 0 && data[0] != 0;
            String message;
            if(success) {
                byte[] deviceName = intent.getByteArrayExtra("deviceName");
                String name;
                if (deviceName != null && deviceName.length > 0) {
                    // The device name bytes are decoded as UTF-8; a missing or empty name gives an
                    // empty string.
                    name = new String(deviceName, StandardCharsets.UTF_8);
                } else {
                    name = "";
                }
                message = "Selected  " + name;
            } else {
                message = "Selection Failed";
            }

            statusText.setText(message);
            // The connect button, disabled in onCreate, is enabled only after a successful
            // selection.
            connectButton.setEnabled(success);
        }
    };

    public final void listPairedDevices(){
        // Bonded devices are fetched before the enabled check, but they are only added when
        // Bluetooth is on; otherwise only a toast is shown.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        String message;
        if (bluetoothAdapter.isEnabled()) {
            for (BluetoothDevice device : bondedDevices)
                deviceAdapter.addDevice(device, true);
            deviceAdapter.notifyDataSetChanged();
            TextView textView = (TextView)findViewById(R.id.txtSelectTheDevice);
            // The count includes devices already in the list, such as ones found earlier, so the
            // prompt stays visible if any are listed.
            if (deviceAdapter.getCount() > 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
            message = "Show Paired Devices";
        } else {
            message = "Bluetooth not on";
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only discovery results are handled; any other action is ignored.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                deviceAdapter.addDevice(device, false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_connect);
        this.statusText = (TextView)findViewById(R.id.bluetoothStatus);
        this.versionText = (TextView)findViewById(R.id.readBuffer);
        this.rememberCheckBox = findViewById(R.id.rememberThisDeviceCheck);
        Button bluetoothOnButton = (Button)findViewById(R.id.scan);
        Button off = (Button)findViewById(R.id.off);
        Button discover = (Button)findViewById(R.id.discover);
        Button paired = (Button)findViewById(R.id.PairedBtn);
        ((TextView)this.findViewById(R.id.txtSelectTheDevice)).setVisibility(View.INVISIBLE);
        this.connectButton = findViewById(R.id.btnConnect);
        this.connectButton.setEnabled(false);
        this.showOptionsButton = findViewById(R.id.btnShowOtherOptions);
        this.showOptionsButton.setEnabled(false);
        this.deviceAdapter = new BluetoothDeviceAdapter(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ListView listView = (ListView)findViewById(R.id.devicesListView);
        listView.setAdapter(this.deviceAdapter);
        // The remembered-device setting restores the checkbox and also decides the delayed
        // automatic step below.
        Boolean rememberDevice = AppPreferences.getInstance().getBooleanSetting(getApplicationContext(), "RememberBTDevice");
        this.rememberCheckBox.setChecked(rememberDevice);
        this.deviceAdapter.host = new BluetoothCallbackAdapter(this);
        setTitle(R.string.activity_title_bluetooth_connection);

        // Ask for the location permission needed for device discovery
        if (checkPermission("android.permission.ACCESS_COARSE_LOCATION", android.os.Process.myPid(),
                android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; on platforms before M the same permissions, activity and code are
            // passed to a_2, which is posted on the main looper.
            String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 1);
            } else {
                new Handler(Looper.getMainLooper()).post(new a.b.g.a.a_2(permissions, this, 1));
            }
        }

        // Close the streams and socket left open by a previous connection
        BluetoothConnection oldConnection = HardwareCommander.getInstance().sender;
        if (oldConnection != null) {
            // The socket is only closed when the reader thread exists, because that check wraps
            // the socket step too.
            BluetoothConnection.ReaderThread streams = oldConnection.readerThread;
            if (streams != null) {
                InputStream inputStream = streams.input;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {}
                    // Each close swallows its exception so one failure does not stop the rest, and
                    // each field is nulled so nothing reuses a closed stream or socket.
                    streams.input = null;
                }
                OutputStream outputStream = streams.output;
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {}
                    streams.output = null;
                }
                BluetoothSocket socket = oldConnection.socket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {}
                    oldConnection.socket = null;
                }
            }
        }

        // The new connection replaces the old one before the receivers are registered, so the
        // version receiver reads the hardware version from this instance.
        BluetoothConnection connection = new BluetoothConnection();
        HardwareCommander.getInstance().sender = connection;

        connection.context = this.getApplicationContext();
        connection.handler = new Handler(NoopMessageCallback.INSTANCE);

        EventLogger.registerReceiver(getApplicationContext(), EventType.ReceivedConnectedToDevice, versionReceiver);
        EventLogger.registerReceiver(getApplicationContext(), EventType.ReceivedDisconnectedTheDevice, disconnectReceiver);
        EventLogger.registerReceiver(getApplicationContext(), EventType.DeviceConnectedByBlueTooth, selectionReceiver);

        // deviceAdapter was just assigned, so this branch is taken only when the platform gives no
        // default Bluetooth adapter.
        if(this.deviceAdapter == null || this.bluetoothAdapter == null) {
            statusText.setText(R.string.bluetooth_status_not_found);

            Toast.makeText(getApplicationContext(), "Bluetooth device not found!", Toast.LENGTH_SHORT).show();
        } else {
            this.connectButton.setOnClickListener(new BluetoothToggleListener(this));
            this.rememberCheckBox.setOnClickListener(new RememberDeviceClickListener(this));
            bluetoothOnButton.setOnClickListener(new BluetoothEnableListener(this));
            off.setOnClickListener(new BluetoothOffClickListener(this));
            paired.setOnClickListener(new ConnectButtonClickListener(this));
            discover.setOnClickListener(new DiscoveryToggleClickListener(this));

            if (this.bluetoothAdapter != null) {
                if (this.bluetoothAdapter.isEnabled()) {
                    listPairedDevices();

                    // With a remembered device, BluetoothUiRunnable runs after 500 ms, but only if
                    // Bluetooth was already on at creation.
                    if(rememberDevice) {
                        new Handler().postDelayed(new BluetoothUiRunnable(this), 500);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled: RESULT_OK shows "Enabled" and any other result shows
        // "Disabled".
        switch(requestCode) {
            case 1:
                String message = resultCode == Activity.RESULT_OK ? "Enabled" : "Disabled";
                this.statusText.setText(message);
                break;
        }
    }

    public void onConfigureClick(View v){
        // Opens HardwareInterfaceActivity on top of this screen.
        Intent intent = new Intent(this, HardwareInterfaceActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        EventLogger.unregisterReceiver(this, this.versionReceiver);
        EventLogger.unregisterReceiver(this, this.disconnectReceiver);
        EventLogger.unregisterReceiver(this, this.selectionReceiver);
        super.onDestroy();
    }
}
