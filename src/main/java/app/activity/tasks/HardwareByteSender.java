/*
 * Holds no state, so one shared INSTANCE serves every caller. When run, it writes one byte through
 * the HardwareCommander sender and does nothing if no sender exists.
 */
package app.activity.tasks;

import app.bluetooth.BluetoothConnection;
import app.store.HardwareCommander;

// Runnable: sends a single 'H' byte to the Bluetooth connection
public final class HardwareByteSender implements Runnable {
    public static final HardwareByteSender INSTANCE = new HardwareByteSender();
    @Override
    public final void run() {
        BluetoothConnection bluetoothConnection = HardwareCommander.getInstance().sender;
        if (bluetoothConnection != null) {
            bluetoothConnection.write(new byte[]{'H'});
        }
    }
}
