/*
 * Tries to reconnect to the Bluetooth device saved in preferences. It reads the stored address and
 * name and searches the activity's device adapter for an entry with that address. On a match it
 * marks the activity as initializing and hands the connection to a BluetoothConnectThread. Any
 * other outcome turns the remember option off in both the checkbox and preferences, so later
 * attempts are not made.
 */
package app.activity.tasks;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Toast;

import app.store.AppPreferences;
import app.ui.adapters.BluetoothDeviceAdapter;
import com.galvolix.praytime.activities.BlueToothConnect;

public final class AutoConnectTask implements Runnable {
    public final BlueToothConnect activity;

    @Override
    public final void run() {
        BlueToothConnect activity = this.activity;

        AppPreferences prefs = AppPreferences.getInstance();
        Context ctx = activity.getApplicationContext();

        // Get stored device address
        String savedAddress = prefs.getStringSetting(ctx, "RememberBTDeviceAddress");
        String savedName    = prefs.getStringSetting(ctx, "RememberBTDeviceName");

        // Find the saved device among the listed devices
        BluetoothDevice matchedDevice = null;

        // Both values must be present. If either is null, no search or toast happens and control
        // falls straight through to turning the remember option off.
        if (savedAddress != null && savedName != null) {
            BluetoothDeviceAdapter adapter = activity.deviceAdapter;
            for (BluetoothDevice device : adapter.devices) {
                // Matching is by address only. The saved name is carried along for display and for
                // the connect thread's event.
                if (device.getAddress().equals(savedAddress)) {
                    matchedDevice = device;
                    break;
                }
            }

            if (matchedDevice != null) {
                activity.initialized = Boolean.TRUE;
                activity.selectedDeviceName = savedName;
                new BluetoothConnectThread(activity, savedAddress, savedName).start();
                return;
            }

            Toast.makeText(ctx, "Saved Device not found", Toast.LENGTH_SHORT)
                    .show();
        }

        // Could not auto-connect: uncheck remember option
        activity.rememberCheckBox.setChecked(false);

        prefs.putBooleanSetting(ctx, "RememberBTDevice", false);
    }

    public AutoConnectTask(BlueToothConnect blueToothConnect) {
        this.activity = blueToothConnect;
    }
}
