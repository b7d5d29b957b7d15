/*
 * Click handler that asks the Bluetooth screen to list its paired devices;
 * BlueToothConnect.listPairedDevices does the listing itself.
 */
package app.activity.tasks;

import android.view.View;

import com.galvolix.praytime.activities.BlueToothConnect;

public final class ConnectButtonClickListener implements View.OnClickListener {
    public final BlueToothConnect activity;
    @Override
    public final void onClick(View view) {
        this.activity.listPairedDevices();
    }
    public ConnectButtonClickListener(BlueToothConnect activity) {
        this.activity = activity;
    }
}
