/*
 * Saves the remember checkbox state under "RememberBTDevice" on every click. AutoConnectTask
 * writes false to the same key when it cannot reconnect to the saved device.
 */
package app.activity.tasks;

import android.view.View;

import app.store.AppPreferences;
import com.galvolix.praytime.activities.BlueToothConnect;

public final class RememberDeviceClickListener implements View.OnClickListener {
    public final BlueToothConnect activity;
    @Override
    public final void onClick(View view) {
        BlueToothConnect activity = this.activity;
        AppPreferences.getInstance().putBooleanSetting(activity.getApplicationContext(), "RememberBTDevice", activity.rememberCheckBox.isChecked());
    }
    public RememberDeviceClickListener(BlueToothConnect blueToothConnect) {
        this.activity = blueToothConnect;
    }
}
