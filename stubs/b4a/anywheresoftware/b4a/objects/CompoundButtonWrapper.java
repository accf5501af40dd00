/*
 * Replaces part of B4A's runtime library: the CheckBox and RadioButton views, raising
 * name_checkedchange(checked). Written from the app's callers only.
 */
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import anywheresoftware.b4a.BA;

/**
 * Wraps Android check boxes and radio buttons: init hooks a checked listener that first unchecks
 * the other radio buttons in the same parent, then raises name_checkedchange; the subclasses
 * create the views and expose their state.
 */
public class CompoundButtonWrapper<T extends CompoundButton> extends ViewWrapper<T> {
    /** Raises name_checkedchange(checked); a checked radio button first clears the ones beside it. */
    void init(BA ba, T b, String eventName) {
        super.init(ba, b, eventName);
        b.setOnCheckedChangeListener((v, checked) -> {
            if (checked && b instanceof RadioButton) {
                ViewGroup parent = (ViewGroup) b.getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View s = parent.getChildAt(i);
                    if (s != b && s instanceof RadioButton) ((RadioButton) s).setChecked(false);
                }
            }
            if (!eventName.isEmpty()) ba.raiseEvent(b, eventName + "_checkedchange", checked);
        });
    }

    public void setText(CharSequence text) {
        getObject().setText(text);
    }

    public void setTextColor(int color) {
        getObject().setTextColor(color);
    }

    public void setTextSize(float size) {
        getObject().setTextSize(size);
    }

    public static class CheckBoxWrapper extends CompoundButtonWrapper<CheckBox> {
        public void Initialize(BA ba, String eventName) {
            init(ba, new CheckBox(ba.context), eventName);
        }

        public boolean getChecked() {
            return getObject().isChecked();
        }

        public void setChecked(boolean checked) {
            getObject().setChecked(checked);
        }

        public void SetLayout(int left, int top, int width, int height) {
            place(getObject(), left, top, width, height);
        }
    }

    public static class RadioButtonWrapper extends CompoundButtonWrapper<RadioButton> {
        public void Initialize(BA ba, String eventName) {
            init(ba, new RadioButton(ba.context), eventName);
        }

        public Object getTag() {
            return getObject().getTag();
        }

        public void setTag(Object tag) {
            getObject().setTag(tag);
        }
    }
}
