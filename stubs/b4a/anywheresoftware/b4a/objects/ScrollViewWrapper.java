/*
 * Replaces part of B4A's runtime library: the vertical ScrollView holding one inner panel. Written
 * from the app's callers only.
 */
package anywheresoftware.b4a.objects;

import android.widget.FrameLayout;
import android.widget.ScrollView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ScrollViewWrapper extends ViewWrapper<ScrollView> {
    /** The inner panel is as wide as the scroll view and innerHeight tall: its height is the scroll extent. */
    public void Initialize(BA ba, int innerHeight) {
        ScrollView sv = new ScrollView(ba.context);
        sv.addView(new BALayout(ba.context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, innerHeight));
        setObject(sv);
    }

    public B4XViewWrapper getPanel() {
        return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), getObject().getChildAt(0));
    }
}
