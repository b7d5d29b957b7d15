/*
 * Reacts to a tap on a device row by starting a connection to that device from the
 * BlueToothConnect activity. It reaches the activity through the adapter's host and records the
 * chosen name. Depending on the activity's remember check box, it saves the device in
 * AppPreferences or clears the remember flag, then launches a BluetoothConnectThread. The
 * activity's initialized flag acts as a gate: while it is true, taps only show a wait message.
 */
package app.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import app.activity.tasks.BluetoothCallbackAdapter;
import app.activity.tasks.BluetoothConnectThread;
import app.store.AppPreferences;

import com.galvolix.praytime.activities.BlueToothConnect;

import java.util.Locale;

public final class BluetoothDeviceClickListener implements View.OnClickListener {

    public final BluetoothDeviceAdapter adapter;
    public final int position;

    public BluetoothDeviceClickListener(BluetoothDeviceAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      BluetoothDevice device = this.adapter.devices.get(this.position);
      BlueToothConnect activity = ((BluetoothCallbackAdapter) this.adapter.host).activity;
      // With Bluetooth off nothing is selected or saved, but the tap still gets the fade animation
      // below.
      if (!activity.bluetoothAdapter.isEnabled()) {
          Toast.makeText(activity.getBaseContext(), "Bluetooth not on", Toast.LENGTH_SHORT).show();
      } else {
          activity.statusText.setText(String.format(Locale.getDefault(),"Selecting %s", device.getName()));
          String address = device.getAddress();
          String deviceName = device.getName();
          activity.selectedDeviceName = deviceName;
          if (!activity.initialized) {
              if (activity.rememberCheckBox.isChecked()) {
                  // Name and address are written only when remembering is on. Unticking the box
                  // clears just the flag and leaves any earlier name and address stored.
                  AppPreferences.getInstance().putBooleanSetting(activity.getApplicationContext(),"RememberBTDevice", true);
                  AppPreferences.getInstance().putStringSetting(activity.getApplicationContext(), "RememberBTDeviceName", deviceName);
                  AppPreferences.getInstance().putStringSetting(activity.getApplicationContext(), "RememberBTDeviceAddress", address);
              } else {
                  AppPreferences.getInstance().putBooleanSetting(activity.getApplicationContext(),"RememberBTDevice", false);
              }
              // The flag is set before the thread starts, so a second tap arriving in the meantime
              // takes the else branch instead of starting another connection.
              activity.initialized = true;
              new BluetoothConnectThread(activity, address, deviceName).start();
            } else {
              Toast.makeText(activity.getBaseContext(), "A selecting request in progress wait !", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every tap, whichever branch was taken: the row fades from 30% to full opacity
        // over 500 ms.
        Animation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(500);
        v.startAnimation(animation);
    }
  }
