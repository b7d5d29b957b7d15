// Stand-in for a support library class (obfuscated a.b.g.b.a_2), which is not served here: only the
// lock object the app reads.
package a.b.g.b;

public class a_2 {
    public static final Object a = new Object();
}
