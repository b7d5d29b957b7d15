/*
 * Click handler that toggles Bluetooth device discovery. While discovering, it cancels discovery.
 * Otherwise, with Bluetooth on, it shows the device prompt, empties the device list, starts
 * discovery and registers the receiver for found devices. With Bluetooth off it hides the prompt.
 * Each outcome is reported with a short toast.
 */
package app.activity.tasks;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolix.praytime.R;
import com.galvolix.praytime.activities.BlueToothConnect;

public final class DiscoveryToggleClickListener implements View.OnClickListener {
    public final BlueToothConnect activity;
    @Override
    public final void onClick(View view) {
        BlueToothConnect activity = this.activity;
        String message;
        Context applicationContext;
        if (activity.bluetoothAdapter.isDiscovering()) {
            activity.bluetoothAdapter.cancelDiscovery();
            applicationContext = activity.getApplicationContext();
            message = "Discovery stopped";
        } else {
            TextView textView = (TextView) activity.findViewById(R.id.txtSelectTheDevice);
            if (activity.bluetoothAdapter.isEnabled()) {
                textView.setVisibility(View.VISIBLE);
                // Old entries are cleared first, so only devices found in this discovery run are
                // listed.
                activity.deviceAdapter.clear();
                activity.bluetoothAdapter.startDiscovery();
                Toast.makeText(activity.getApplicationContext(), "Discovery started", Toast.LENGTH_SHORT).show();
                activity.registerReceiver(activity.deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                // Returns early because the started case has already shown its own toast.
                return;
            }
            textView.setVisibility(View.INVISIBLE);
            applicationContext = activity.getApplicationContext();
            message = "Bluetooth not on";
        }
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
    }
    public DiscoveryToggleClickListener(BlueToothConnect activity) {
        this.activity = activity;
    }
}
