/*
 * Base holding an integer state, initially 0, and an Android Context.
 */
package app.bluetooth;

import android.content.Context;

public class ConnectionState {
	public int state = 0;
	public Context context;
}
