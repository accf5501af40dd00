/* Replaces part of B4A's runtime library: the Bit module (bitwise operations). Written from the app's callers only. */
package anywheresoftware.b4a.keywords;

public class Bit {
    public static int And(int a, int b) {
        return a & b;
    }

    public static int Or(int a, int b) {
        return a | b;
    }
}
