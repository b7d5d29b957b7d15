// Stand-in for the support library's base activity (obfuscated a.b.h.a.h), which is not served
// here: the members the app calls, over the framework's own Activity.
package a.b.h.a;

import android.app.ActionBar;
import android.app.Activity;

public class h extends Activity {

    /** The action bar of this screen, or null when the theme has none. */
    public u m() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new u(bar);
    }

    /** Up navigation; false leaves it to the framework. */
    public boolean p() {
        return false;
    }

    @Override
    public boolean onNavigateUp() {
        return p() || super.onNavigateUp();
    }

    /** Request codes must fit in the lower 16 bits. */
    public final void b(int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }
}
