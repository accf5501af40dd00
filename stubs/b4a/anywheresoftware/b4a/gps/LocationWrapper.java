/* Replaces part of B4A's runtime library: LocationWrapper, one position fix. Written from the app's callers only. */
package anywheresoftware.b4a.gps;

import android.location.Location;

import anywheresoftware.b4a.AbsObjectWrapper;

public class LocationWrapper extends AbsObjectWrapper<Location> {
    public double getLatitude() {
        return getObject().getLatitude();
    }

    public double getLongitude() {
        return getObject().getLongitude();
    }

    /** Accuracy radius in metres; meaningful only when getAccuracyValid is true. */
    public float getAccuracy() {
        return getObject().getAccuracy();
    }

    public boolean getAccuracyValid() {
        return getObject().hasAccuracy();
    }
}
