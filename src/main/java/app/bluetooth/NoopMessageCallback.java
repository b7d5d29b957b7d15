package app.bluetooth;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

/**
 * An implementation of {@link Handler.Callback} that consumes every message
 * by returning true.
 * 
 * @see Handler.Callback
 */
public final class NoopMessageCallback implements Handler.Callback {

	/**
	 * Single shared instance; the class holds no state.
	 */
	public static final NoopMessageCallback INSTANCE = new NoopMessageCallback();

	@Override
	public final boolean handleMessage(final Message msg) {
		// The local is never read; the method only consumes the message.
		UUID uuid = BluetoothConnection.SPP_UUID;
		return true;
	}
}
