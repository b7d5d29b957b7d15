/*
 * Click handler that turns Bluetooth off if it is on and reports the result with a short toast.
 * When Bluetooth is already off, it only shows a toast.
 */
package app.activity.tasks;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.galvolix.praytime.R;
import com.galvolix.praytime.activities.BlueToothConnect;

public final class BluetoothOffClickListener implements View.OnClickListener {
    public final BlueToothConnect activity;
    @Override
    public final void onClick(View view) {
        BlueToothConnect activity = this.activity;
        String message;
        Context applicationContext;
        if (activity.bluetoothAdapter.isEnabled()) {
            // The status label is updated right after disable() is requested, without waiting for
            // the adapter to report the off state.
            activity.bluetoothAdapter.disable();
            activity.statusText.setText(R.string.bluetooth_sate_disabled);
            applicationContext = activity.getApplicationContext();
            message = "Bluetooth turned Off";
        } else {
            applicationContext = activity.getApplicationContext();
            message = "Bluetooth is already off";
        }
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
    }
    public BluetoothOffClickListener(BlueToothConnect activity) {
        this.activity = activity;
    }
}
