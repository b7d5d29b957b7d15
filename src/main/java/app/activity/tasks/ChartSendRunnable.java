/*
 * Sends the next block of chart values to the display over Bluetooth, then advances the chart
 * screen's send position, offset and progress text. Each call writes a one-byte command and then
 * one packet of 32 values on the new display or 4 values otherwise, pausing after each write. The
 * pauses block the thread that runs it for at least 225 ms.
 */
package app.activity.tasks;

import app.bluetooth.BluetoothConnection;
import app.store.HardwareCommander;

import com.galvolix.praytime.activities.LoadedChartActivity;

import java.util.Locale;

public final class ChartSendRunnable implements Runnable {
   public final LoadedChartActivity activity;

   @Override
   public final void run() {
      LoadedChartActivity activity = this.activity;
      // two offset bytes followed by 32 or 4 values, two bytes each
      byte[] packet = new byte[activity.useNewDisplay ? 66 : 10];
      long offset = activity.dataSize;
      // The offset is written as a high byte then a low byte, so a dataSize of 300 gives 1 and 44;
      // only offsets below 65536 fit in these two bytes.
      packet[0] = (byte) (offset / 256L);
      packet[1] = (byte) (offset % 256L);
      int end = activity.useNewDisplay ? activity.sendIndex + 32 : activity.sendIndex + 4;
      int position = 2;
      int sendIndex;
      // Copies sendBuffer from sendIndex up to end and leaves activity.sendIndex at end, so the
      // buffer must hold at least end entries. Each value is split the same way as the offset, so
      // 1000 becomes 3 and 232; a byte above 127 is stored as a negative byte with the same bits.
      do {
         sendIndex = activity.sendIndex;
         int value = activity.sendBuffer[sendIndex];
         packet[position] = (byte) (value / 256);
         packet[position + 1] = (byte) (value % 256);
         position += 2;
      } while ((activity.sendIndex = sendIndex + 1) < end);

      // The command byte goes out first, with a 25 ms pause before the packet.
      byte[] command = {-4};
      BluetoothConnection connection = HardwareCommander.getInstance().sender;
      if (connection != null) {
         connection.write(command);
      }

      try {
         Thread.sleep(25L);
      } catch (Exception e) {
         ;
      }

      // The connection is read again after the pause. If it is absent, the packet is skipped, but
      // the position and offset still advance.
      connection = HardwareCommander.getInstance().sender;
      if (connection != null) {
         connection.write(packet);
      }

      // Waits 200 ms after the packet, or 400 ms on the new display; any interruption is ignored.
      try {
         Thread.sleep(100L);
      } catch (Exception e) {
         ;
      }

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
         ;
      }

      if (activity.useNewDisplay) {
         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            ;
         }

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            ;
         }
      }

      // The offset grows by 64 per packet on the new display and by 4 per packet otherwise.
      activity.dataSize += activity.useNewDisplay ? 64L : 4L;
      double sent = activity.sendIndex;
      double total = activity.sendBuffer.length;
      // Progress is the share of values sent so far. For example, a sendIndex of 32 in a 128-value
      // buffer shows " 25.00 % complete", using the default locale's decimal mark.
      activity.setProgressMessage(" " + String.format(Locale.getDefault(), "%.2f", sent * 100.0 / total) + " % complete");
   }

   public ChartSendRunnable(LoadedChartActivity activity) {
      this.activity = activity;
   }
}
