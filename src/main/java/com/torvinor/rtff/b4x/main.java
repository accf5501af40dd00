/*
 * The launcher activity. The first creation in a process sets up the process runtime and every
 * module's process globals; once the content panel has its size, _activity_create creates the
 * pages manager, which initialises b4xmainpage as the main page and shows it. Resume and pause,
 * the back key, permission results and activity results are handed on to the pages.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;

public class main extends android.app.Activity {
    public static main mostCurrent;
    public static BA processBA;
    /** The application object whose process the globals were set up for. */
    private static Object processGlobalsFor = null;
    public BA activityBA;
    public BALayout layout;
    private boolean created = false;

    public static Class<?> getObject() {
        return main.class;
    }

    /**
     * Runs _process_globals of every module once per process; the tracker service calls it too,
     * since it may start before the activity.
     */
    public static void initializeProcessGlobals() {
        if (processGlobalsFor == BA.applicationContext) {
            return;
        }
        processGlobalsFor = BA.applicationContext;
        Common.setDensity(BA.applicationContext.getResources().getDisplayMetrics().density);
        try {
            geofence._process_globals();
            store._process_globals();
            theme._process_globals();
            tracker._process_globals();
            httputils2service._process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        if (processBA == null || processBA.context != getApplicationContext()) {
            processBA = new BA(this.getApplicationContext(), null, null, "com.torvinor.rtff.b4x", "com.torvinor.rtff.b4x.main");
            initializeProcessGlobals();
        }
        activityBA = new BA(this, null, null, "com.torvinor.rtff.b4x", "com.torvinor.rtff.b4x.main");
        activityBA.processBA = processBA;
        layout = new BALayout(this);
        setContentView(layout);
        // The pages are created once the content panel has its size, as their layout needs it.
        layout.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l == or - ol && b - t == ob - ot) {
                return;
            }
            try {
                if (!created) {
                    created = true;
                    _activity_create(true);
                } else {
                    _pagesmanager._resize(r - l, b - t);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mostCurrent = this;
        if (_pagesmanager != null) {
            _pagesmanager._isforeground = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_pagesmanager != null) {
            _pagesmanager._isforeground = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && _pagesmanager != null) {
            try {
                _pagesmanager._backpressed();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            _pagesmanager._permissionresult(permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        BA.onActivityResult(requestCode, resultCode, data);
    }

    public static b4xpagesmanager _pagesmanager = null;

    public static String _activity_create(boolean _firsttime) throws Exception {
        _pagesmanager = new b4xpagesmanager();
        _pagesmanager._initialize(mostCurrent.activityBA, mostCurrent.layout);
        return "";
    }
}
