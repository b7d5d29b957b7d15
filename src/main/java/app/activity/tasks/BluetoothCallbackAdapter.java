/*
 * Lets a BlueToothConnect screen act as the host of a BluetoothDeviceAdapter by holding a
 * reference to it.
 */
package app.activity.tasks;

import app.ui.adapters.BluetoothDeviceAdapter;
import com.galvolix.praytime.activities.BlueToothConnect;

public final class BluetoothCallbackAdapter implements BluetoothDeviceAdapter.DeviceAdapterHost {
    public final BlueToothConnect activity;

    public BluetoothCallbackAdapter(BlueToothConnect activity) {
        this.activity = activity;
    }
}
