/*
 * Keeps the list of discovered Bluetooth devices shown in a list view, drops repeats by hardware
 * address, and builds each row with the device name in bold above its address. Counting and lookup
 * go through its own devices list rather than the ArrayAdapter's internal list, so rows appear
 * only through addDevice. Each row gets a BluetoothDeviceClickListener for its position, which
 * reads host and the devices list back from this adapter.
 */
package app.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.TextHelper;

import com.galvolix.praytime.R;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends ArrayAdapter {

    /**
     * The click listener casts this to BluetoothCallbackAdapter, so it must hold that type before
     * any row is tapped.
     */
    public BluetoothDeviceAdapter.DeviceAdapterHost host;
    public ArrayList<BluetoothDevice> devices = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    public interface DeviceAdapterHost {

    }

    public BluetoothDeviceAdapter(Context context) {
        super(context, R.layout.avaliable_bluetooth_devices);
    }

    /**
     * Adds a device unless one with the same address is already listed. With skipUpdate true the
     * list view is not told, so a caller adding several devices can notify once at the end.
     */
    public void addDevice(BluetoothDevice device, Boolean skipUpdate) {
        Boolean duplicate = false;
        for (BluetoothDevice knownDevice : this.devices) {
            // compare addresses to skip duplicates
            if (device.getAddress().equals(knownDevice.getAddress())) {
                duplicate = true;
                break;
            }
        }
        if (!duplicate) {
          this.devices.add(device);
          if (!skipUpdate) {
              notifyDataSetChanged();
          }
        }
    }

    @Override
    public int getCount() {
        if (this.devices == null) {
            return 0;
        }
        return this.devices.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.avaliable_bluetooth_devices, parent, false);
        }
        // A fresh listener is set on every bind because a recycled row may now show a different
        // position.
        row.setOnClickListener(new BluetoothDeviceClickListener(this, position));
        BluetoothDevice device = this.devices.get(position);
        if (device != null) {
            TextView nameText = row.findViewById(R.id.txtPairedDeviceName);
            nameText.setText(Html.fromHtml(TextHelper.newBuilder("<b>").append(device.getName()).append("</b><br>").append(device.getAddress()).toString()));
        }
        return row;
    }
}
