// Stand-in for a support library class (obfuscated a.b.g.a.b_2), which is not served here: only the
// field the app reads.
package a.b.g.a;

public class b_2 {
    public static int b = 0;
}
