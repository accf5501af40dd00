/*
 * Replaces part of B4A's runtime library: the Gravity constants. Written from the app's callers
 * only.
 */
package anywheresoftware.b4a.keywords.constants;

public class Gravity {
    public static final int TOP = android.view.Gravity.TOP;
    public static final int LEFT = android.view.Gravity.LEFT;
}
