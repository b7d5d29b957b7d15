// Stand-in for the support library's action bar (obfuscated a.b.h.a.u), which is not served here:
// the members the app calls, over the framework's own ActionBar.
package a.b.h.a;

import android.app.ActionBar;

public class u {
    public final ActionBar e;

    public u(ActionBar bar) {
        this.e = bar;
    }

    /** Sets the display options selected by mask. */
    public void e(int options, int mask) {
        e.setDisplayOptions(options, mask);
    }
}
