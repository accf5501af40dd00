/*
 * Replaces part of B4A's runtime library: the Typeface constants. Written from the app's callers
 * only.
 */
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Typeface;

public class TypefaceWrapper {
    public static final Typeface MONOSPACE = Typeface.MONOSPACE;
}
