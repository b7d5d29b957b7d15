/*
 * When the Bluetooth screen reports a connection, this turns vibration off through the hardware
 * commander; otherwise it turns the buzzer off. Either way, the value false is passed.
 */
package app.activity.tasks;

import android.view.View;

import app.store.HardwareCommander;

import com.galvolix.praytime.activities.BlueToothConnect;

public final class BluetoothToggleListener implements View.OnClickListener {
   public final BlueToothConnect activity;

   @Override
   public final void onClick(View view) {
      if (this.activity.connected) {
         HardwareCommander.getInstance().setVibrationEnabled(Boolean.valueOf(false));
      } else {
         HardwareCommander.getInstance().setBuzzerEnabled(Boolean.valueOf(false));
      }
   }

   public BluetoothToggleListener(BlueToothConnect activity) {
      this.activity = activity;
   }
}
