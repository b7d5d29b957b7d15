/*
 * Handles the enable button on the Bluetooth screen. If the adapter is off, it asks the system to
 * turn Bluetooth on, sets the status text and shows a toast; if it is already on, it only shows a
 * toast saying so.
 */
package app.activity.tasks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.galvolix.praytime.R;
import com.galvolix.praytime.activities.BlueToothConnect;

public final class BluetoothEnableListener implements View.OnClickListener {
   public final BlueToothConnect activity;

   @Override
   public final void onClick(View view) {
      BlueToothConnect activity = this.activity;
      Context context;
      String message;
      if (!activity.bluetoothAdapter.isEnabled()) {
         // The system request to enable Bluetooth uses request code 1, and its answer arrives
         // later in the activity's result callback. The status text and toast below are therefore
         // set before the user has answered.
         activity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
         activity.statusText.setText(R.string.bluetooth_state_enabled);
         context = activity.getApplicationContext();
         message = "Bluetooth turned on";
      } else {
         context = activity.getApplicationContext();
         message = "Bluetooth is already on";
      }

      // Both branches reach this line, each with its own message and the application context.
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }

   public BluetoothEnableListener(BlueToothConnect activity) {
      this.activity = activity;
   }
}
