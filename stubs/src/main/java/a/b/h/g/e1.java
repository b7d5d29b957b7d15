// Stand-in for a support library type (obfuscated a.b.h.g.e1), which is not served here: only the
// member the app calls.
package a.b.h.g;

public interface e1 {
    CharSequence q();
}
