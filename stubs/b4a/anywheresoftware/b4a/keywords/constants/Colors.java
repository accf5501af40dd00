/*
 * Replaces part of B4A's runtime library: the Colors constants. Written from the app's callers only.
 */
package anywheresoftware.b4a.keywords.constants;

public class Colors {
    public static final int Black = 0xFF000000;
    public static final int White = 0xFFFFFFFF;
}
