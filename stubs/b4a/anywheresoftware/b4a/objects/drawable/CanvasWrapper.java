/*
 * Replaces part of B4A's runtime library: the Canvas module's Bitmap type, here only a holder of a
 * bitmap (a dialog's icon). Written from the app's callers only.
 */
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;

public class CanvasWrapper {
    public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
    }
}
