package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;

import app.prayer.core.events.EventType;
import app.store.HardwareCommander;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import shared.common.util.broadcast.EventLogger;

/**
 * Serial port Bluetooth connection that reads incoming data on a dedicated
 * thread and publishes it as events.
 */
public class BluetoothConnection extends ConnectionState {

	public BluetoothSocket socket = null;
	public boolean connected = false;
	public boolean pendingConnect = false;
	// the version byte the display answered with
	public int hardwareVersion;
	// receives the raw reads of the reader thread
	public Handler handler;
	public ReaderThread readerThread;

	/**
	 * Standard serial port profile UUID.
	 */
	public static final UUID SPP_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public class ReaderThread extends Thread {
		/**
		 * input is for reading incoming message/data from a client device
		 */
		public InputStream input;
		public OutputStream output;
		
		/**
		 * The output stream is only requested once the input stream was obtained; on failure
		 * either stream can stay null.
		 */
		public ReaderThread(BluetoothSocket socket) {
			InputStream tmpInput = null;
			OutputStream tmpOutput = null;
			try {
				tmpInput = socket.getInputStream();
			} catch (IOException e) {
				// without an input stream the output stream is not requested
				this.input = tmpInput;
				this.output = tmpOutput;
				return;
			}
			this.input = tmpInput;
			try {
				tmpOutput = socket.getOutputStream();
			} catch (IOException e) { /* suppress; OutputStream will be null */ }
			this.output = tmpOutput;
		}
		// this method runs once thread is started
		public void run() {
			// Polls until a read fails, then the thread ends.
			while (true) {
				try {
					// check for incoming data
					if (input.available() > 0) {
						byte[] buffer = new byte[1024];
						// give time for the message to accumulate
						SystemClock.sleep(100);
						// get the number of bytes (i.e. packet size)
						int bytes = input.available();
						// read entire incoming packet (assumes byte size max < 1024)
						bytes = input.read(buffer, 0, bytes);
						// use handler to communicate with UI thread (message code 2: bytes read)
						handler.obtainMessage(2, bytes, -1, buffer).sendToTarget();
						// The same buffer goes to both the handler and the event, so consumers
						// share one array.
						dispatchData(buffer, bytes);
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
		
		// publish received data as an event
		public void dispatchData(byte[] buffer, int bufferLen) {
			HashMap<String, byte[]> eventData = new HashMap<>();
			// A single byte is treated as a control reply only while a connect is pending or
			// connected; anything else is published as plain data.
			if ((!connected && !pendingConnect) || bufferLen != 1) {
				eventData.put("Data", Arrays.copyOfRange(buffer, 0, bufferLen));
				EventLogger.sendEvent(
						context, EventType.ReceivedDataFromDevice, eventData);
			} else {
				if (buffer[0] == 10) {
					// a single line feed (0x0A) signals a disconnect
					eventData.put("disconnect", new byte[]{(byte) 0x01});
					EventLogger.sendEvent(
							context, EventType.ReceivedDisconnectedTheDevice, eventData);
				} else { // otherwise the single byte is the device version
					byte version = buffer[0];
					eventData.put("connected", new byte[]{(byte) 0x01});
					eventData.put("Version", new byte[]{version});
					// Stores the version on the commander before the connected event goes out, so
					// listeners can already read it.
					HardwareCommander.getInstance().sender.hardwareVersion = version;
					EventLogger.sendEvent(
							context,
							EventType.ReceivedConnectedToDevice,
							eventData);
				}
				// Both flags are cleared after any control reply, so later single bytes are
				// published as data.
				connected = false;
				pendingConnect = false;
			}
		}
	}

	/**
	 * Does nothing without a reader thread or with null bytes; write errors are swallowed, and the
	 * output stream may be null if it could not be obtained.
	 */
	public void write(byte[] messageBytes) {
		ReaderThread readerThread = this.readerThread;
		if (readerThread != null) {
			if (messageBytes != null) {
				try {
					readerThread.output.write(messageBytes);
				} catch (IOException e) {
				}
			}
		}
	}
}
