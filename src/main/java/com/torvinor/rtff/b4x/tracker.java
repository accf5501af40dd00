/*
 * Runs an Android service that keeps the app alive in the foreground and forwards GPS fixes to the
 * main page. A broadcast receiver starts the service and passes along the intent that woke it.
 * onCreate sets up the shared process runtime once and raises service_create, which initialises
 * the GPS object. Each start then raises service_start, which posts the foreground notification
 * and starts GPS only if _running is false. _stoptracking and service_destroy undo both, and
 * _running is the only guard against starting GPS twice.
 */
package com.torvinor.rtff.b4x;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

public class tracker extends  android.app.Service{
	public static class tracker_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (tracker) OnReceive **");
			// The received intent is nested as an extra so the service's start handler can recover
			// it.
			android.content.Intent in = new android.content.Intent(context, tracker.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

	}
    static tracker mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return tracker.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
		// processBA is static and outlives single service instances, so the runtime and the
		// process globals of every module are set up only on the first creation in a process. A
		// failure to initialise the globals is rethrown and stops creation.
		if (processBA == null) {
			processBA = new BA(this, null, null, "com.torvinor.rtff.b4x", "com.torvinor.rtff.b4x.tracker");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                java.lang.reflect.Method m = Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals");
                m.invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
			processBA.loadHtSubs(this.getClass());
			ServiceHelper.init();
		}
        _service = new ServiceHelper(this);
        processBA.service = this;
		
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.torvinor.rtff.b4x.tracker", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // Only raises service_create here when the starter is ready. Otherwise it is raised later
        // by the deferred runnable in onStartCommand.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (tracker) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
        BA.LogInfo("*** Service (tracker) Create completed ***");
	}
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
	}
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
		BA.LogInfo("*** Service (tracker) Started ***");
    	
		// When the starter service is not ready yet, the start is deferred. The deferred runnable
		// raises service_create and then handles the start, so GPS is initialised before
		// service_start uses it.
		if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			// starter not ready yet: create and start once the layout is available
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (tracker) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
        BA.LogInfo("*** Service (tracker) Started completed ***");
		return android.app.Service.START_NOT_STICKY;
    }
	
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
	private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (tracker) Start **");
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            // The start event gets the wrapped starting intent only when the handler declares a
            // parameter.
            if (startEvent.getParameterTypes().length > 0) {
                anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", iw);
            }
            else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }
	
	@Override
	public void onTimeout(int startId) {
        BA.LogInfo("** Service (tracker) Timeout **");
        // The timeout is passed to the event as a map with the start id under "StartId".
        anywheresoftware.b4a.objects.collections.Map m1 = new anywheresoftware.b4a.objects.collections.Map();
        m1.Initialize();
        m1.Put("StartId", startId);
        processBA.raiseEvent(null, "service_timeout", m1);
    }

	@Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (tracker) Destroy **");
		// service_destroy runs before the service reference is cleared, so the handler can still
		// stop GPS while the service object is present.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
public anywheresoftware.b4a.keywords.Common __c = null;
public static boolean _running = false;
public static anywheresoftware.b4a.gps.GPS _gps1 = null;
public static int _notification_id = 0;
public com.torvinor.rtff.b4x.main _main = null;
public com.torvinor.rtff.b4x.geofence _geofence = null;
public com.torvinor.rtff.b4x.store _store = null;
public com.torvinor.rtff.b4x.theme _theme = null;
public com.torvinor.rtff.b4x.b4xpages _b4xpages = null;
public com.torvinor.rtff.b4x.b4xcollections _b4xcollections = null;
public com.torvinor.rtff.b4x.httputils2service _httputils2service = null;
/**
 * The notification's tap action opens the main activity. It is rebuilt on every start rather than
 * cached.
 */
public static anywheresoftware.b4a.objects.NotificationWrapper  _createnotification() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2((int) (2));
_n.setIcon("icon");
_n.SetInfoNew(processBA,BA.ObjectToCharSequence("Road Trip Fun Facts"),BA.ObjectToCharSequence("Watching for the next town."),(Object)(main.getObject()));
return _n;
}
/**
 * Fixes that arrive before the pages exist are dropped. When the fix reports no valid accuracy,
 * 9999 is passed instead, so the page treats the fix as very imprecise.
 */
public static String  _gps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location) throws Exception{
double _acc = 0;
if (Common.Not(b4xpages._isinitialized(processBA))) { 
return "";};
_acc = 9999;
if (_location.getAccuracyValid()) { 
_acc = _location.getAccuracy();};
b4xpages._mainpage(processBA)._onfix(_location.getLatitude(),_location.getLongitude(),_acc);
return "";
}
public static String  _process_globals() throws Exception{
_gps1 = new anywheresoftware.b4a.gps.GPS();
_running = false;
_notification_id = (int) (1);
return "";
}
public static String  _service_create() throws Exception{
// The "GPS" event prefix routes location updates to _gps_locationchanged.
_gps1.Initialize("GPS");
return "";
}
public static String  _service_destroy() throws Exception{
_gps1.Stop();
_running = Common.False;
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// Foreground mode is requested on every start, even when tracking is already running.
mostCurrent._service.StartForeground(_notification_id,(android.app.Notification)(_createnotification().getObject()));
if (_running==Common.False) { 
_running = Common.True;
// Asks for updates with no minimum time between them and at least 50 metres of movement.
_gps1.Start(processBA,(long) (0),(float) (50));
 };
return "";
}
/**
 * Clears the flag and stops GPS before leaving foreground mode and stopping the service. When the
 * service is destroyed, service_destroy stops GPS and clears the flag again.
 */
public static String  _stoptracking() throws Exception{
_running = Common.False;
_gps1.Stop();
mostCurrent._service.StopForeground(_notification_id);
Common.StopService(processBA,tracker.getObject());
return "";
}
}
