package app.bluetooth;

import android.os.Handler;
import android.os.Message;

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
		return true;
	}
}
