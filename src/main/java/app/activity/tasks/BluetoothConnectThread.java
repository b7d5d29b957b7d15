/*
 * Opens the serial Bluetooth link to a chosen device off the UI thread. It reuses the socket
 * already stored on the shared HardwareCommander sender, or creates one, and connects it if
 * needed. On success it starts the sender's reader thread and broadcasts a connected event
 * carrying the device name. On a failed connect it clears and closes the socket and broadcasts a
 * failure event. The activity's initialized flag is reset when the attempt ends, whatever the
 * outcome.
 */
package app.activity.tasks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.Toast;

import app.bluetooth.BluetoothConnection;
import app.prayer.core.events.EventType;
import app.store.HardwareCommander;
import com.galvolix.praytime.activities.BlueToothConnect;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import shared.common.util.broadcast.EventLogger;

// Attempts to connect to a Bluetooth device on background thread
public class BluetoothConnectThread extends Thread {
    public final BlueToothConnect activity;
    public final String deviceAddress;
    public final String deviceName;
    @Override
    public void run() {
        EventType eventType = EventType.DeviceConnectedByBlueTooth;
        BluetoothDevice device = this.activity.bluetoothAdapter.getRemoteDevice(this.deviceAddress);
        BluetoothSocket socket = HardwareCommander.getInstance().sender.socket;
        // Set to 1 by any failure. The reader thread starts and the success event is sent only
        // while it stays 0.
        int failed = 0;
        if (socket == null) {
            try {
                try {
                    // Prefer an insecure RFCOMM socket, looked up by reflection
                    socket = (BluetoothSocket) device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class).invoke(device, BluetoothConnection.SPP_UUID);
                } catch (Exception e) {
                    // Falls back to the standard secure RFCOMM socket if the reflective call fails
                    // for any reason.
                    socket = device.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID);
                }
                HardwareCommander.getInstance().sender.socket = socket;
            } catch (IOException e) {
                // This thread has no looper, so the toast is shown from the UI thread.
                this.activity.runOnUiThread(() -> Toast.makeText(this.activity.getBaseContext(), "Socket creation failed", Toast.LENGTH_SHORT).show());
                failed = 1;
            }
        }

        // A socket that is already connected needs no connect call and goes straight to the
        // success path.
        if (socket != null && !socket.isConnected()) {
            try {
                socket.connect();
            } catch (IOException e) {
                try {
                    // A closed socket cannot connect again, so the next attempt makes a new one.
                    HardwareCommander.getInstance().sender.socket = null;
                    socket.close();
                    HashMap result = new HashMap<>();
                    // The event map carries byte arrays: a single 0 byte marks failure and a
                    // single 1 byte marks success.
                    result.put("isSuccess", new byte[]{0});
                    EventLogger.sendEvent(this.activity.getApplicationContext(), eventType, result);
                } catch (IOException closeError) {
                    this.activity.runOnUiThread(() -> Toast.makeText(this.activity.getBaseContext(), "Socket creation failed", Toast.LENGTH_SHORT).show());
                }

                failed = 1;
            }
        }

        if (failed == 0) {
            BluetoothConnection connection = HardwareCommander.getInstance().sender;
            (connection.readerThread = connection.new ReaderThread(connection.socket)).start();
            HashMap result = new HashMap<>();
            result.put("isSuccess", new byte[]{1});
            result.put("deviceName", deviceName.getBytes());
            EventLogger.sendEvent(connection.context, eventType, result);
        }

        // Undoes the flag that AutoConnectTask sets before starting this thread, on every path.
        this.activity.initialized = Boolean.FALSE;
    }
    public BluetoothConnectThread(BlueToothConnect blueToothConnect, String deviceAddress, String deviceName) {
        this.activity = blueToothConnect;
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
    }

}
