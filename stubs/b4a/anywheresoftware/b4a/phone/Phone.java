/* Replaces part of B4A's runtime library: Phone (SDK version, vibration, content chooser). Written from the app's callers only. */
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import anywheresoftware.b4a.BA;

public class Phone {
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static class PhoneVibrate {
        /** Vibrates for the given milliseconds through the Vibrator service. */
        @SuppressWarnings("deprecation")
        public static void Vibrate(BA ba, long milliseconds) {
            Vibrator v = (Vibrator) ba.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            else v.vibrate(milliseconds);
        }
    }

    /** Lets the user pick a content item; raises eventName_result(success, dir, fileName). */
    public static class ContentChooser {
        private String eventName;

        public void Initialize(String eventName) {
            this.eventName = eventName.toLowerCase();
        }

        /**
         * Opens a chooser for content of mimeType. On success dir is "ContentDir" and fileName the
         * content URI, which File.OpenInput opens; otherwise success is false and both are empty.
         */
        public void Show(BA ba, String mimeType, String title) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE);
            ba.startActivityForResult((resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
                    ba.raiseEvent(this, eventName + "_result", true, "ContentDir", data.getData().toString());
                else
                    ba.raiseEvent(this, eventName + "_result", false, "", "");
            }, Intent.createChooser(pick, title));
        }
    }
}
