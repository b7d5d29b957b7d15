/*
 * Writes a single byte directly to the device connection. With no connection yet it does nothing,
 * so the shared instance can run at any time.
 */
package app.activity.tasks;

import app.bluetooth.BluetoothConnection;
import app.store.HardwareCommander;

public final class HardwareQueryTask implements Runnable {
    public static final HardwareQueryTask instance = new HardwareQueryTask();

    public HardwareQueryTask() {
    }

    @Override
    public final void run() {
        BluetoothConnection connection = HardwareCommander.getInstance().sender;
        if (connection != null) {
            connection.write(new byte[]{71});
        }
    }
}
