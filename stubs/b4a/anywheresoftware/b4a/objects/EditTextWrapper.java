/*
 * Replaces part of B4A's runtime library: the EditText view, raising name_textchanged(old, new).
 * Written from the app's callers only.
 */
package anywheresoftware.b4a.objects;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import anywheresoftware.b4a.BA;

public class EditTextWrapper extends ViewWrapper<EditText> {
    public void Initialize(BA ba, String eventName) {
        EditText e = new EditText(ba.context);
        setObject(e);
        if (eventName.isEmpty()) return;
        // Only name_textchanged is wired up here, while B4A's EditText also raises
        // name_enterpressed and name_focuschanged; this stub never raises those two.
        e.addTextChangedListener(new TextWatcher() {
            private String old = "";

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                old = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                ba.raiseEvent(e, eventName + "_textchanged", old, s.toString());
            }
        });
    }

    public String getText() {
        return getObject().getText().toString();
    }

    public void setText(CharSequence text) {
        getObject().setText(text);
    }

    public void setHint(String hint) {
        getObject().setHint(hint);
    }

    public void setHintColor(int color) {
        getObject().setHintTextColor(color);
    }

    /** Multi-line text wraps and accepts new lines. */
    public void setSingleLine(boolean singleLine) {
        getObject().setSingleLine(singleLine);
    }

    public void setGravity(int gravity) {
        getObject().setGravity(gravity);
    }
}
