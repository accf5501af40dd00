/* Replaces part of B4A's runtime library: IntentWrapper, an android.content.Intent. Written from the app's callers only. */
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
    /** An intent with the action and the data URI. */
    public void Initialize(String action, String uri) {
        Intent i = new Intent(action);
        i.setData(Uri.parse(uri));
        setObject(i);
    }
}
