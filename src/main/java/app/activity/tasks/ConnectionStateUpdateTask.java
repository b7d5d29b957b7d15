/*
 * Applies a connection state change to the Bluetooth screen. It stores the new state. When
 * connected, it enables the options button and labels the connect button "Disconnect"; otherwise
 * it disables the button and shows "Connect".
 */
package app.activity.tasks;

import com.galvolix.praytime.activities.BlueToothConnect;

public final class ConnectionStateUpdateTask implements Runnable {
    public final BlueToothConnect activity;
    public final boolean connected;
    @Override
    public final void run() {
        BlueToothConnect activity = this.activity;
        boolean isConnected = this.connected;
        activity.connected = isConnected;
        String label = "Disconnect";
        if (isConnected) {
            // On connect, the hardware screen opens about a second later through
            // BluetoothDelayedOpenTask.
            activity.runOnUiThread(new BluetoothDelayedOpenTask(activity));
            activity.showOptionsButton.setEnabled(true);
        } else {
            activity.showOptionsButton.setEnabled(false);
            label = "Connect";
        }
        activity.connectButton.setText(label);
    }
    public ConnectionStateUpdateTask(BlueToothConnect blueToothConnect, boolean connected) {
        this.activity = blueToothConnect;
        this.connected = connected;
    }
}
