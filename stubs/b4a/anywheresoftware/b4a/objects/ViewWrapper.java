/*
 * Replaces part of B4A's runtime library: what the view wrappers share (raising a view's click
 * events, placing a view in its panel). Written from the app's callers only.
 */
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

abstract class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    /** Wraps v; with an event name, a tap raises name_click and a long press name_longclick. */
    void init(BA ba, T v, String eventName) {
        setObject(v);
        if (eventName.isEmpty()) return;
        listen(ba, v, eventName);
    }

    static void listen(BA ba, View v, String eventName) {
        v.setOnClickListener(x -> ba.raiseEvent(v, eventName + "_click"));
        v.setOnLongClickListener(x -> {
            ba.raiseEvent(v, eventName + "_longclick");
            return true;
        });
    }

    /** The view's layout params. */
    static ViewGroup.LayoutParams params(View v) {
        return v.getLayoutParams();
    }

    static void place(View v, int left, int top, int width, int height) {
        BALayout.LayoutParams lp = (BALayout.LayoutParams) params(v);
        lp.left = left;
        lp.top = top;
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
    }

    static void applyWidth(View v, int width) {
        ViewGroup.LayoutParams lp = params(v);
        lp.width = width;
        v.setLayoutParams(lp);
    }

    static void applyHeight(View v, int height) {
        ViewGroup.LayoutParams lp = params(v);
        lp.height = height;
        v.setLayoutParams(lp);
    }
}
