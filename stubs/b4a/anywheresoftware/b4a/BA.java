/*
 * Replaces part of B4A's runtime library: the per-module context that holds a module's sub table,
 * raises its events, and parks the resumable subs that wait for an event. Written from the app's
 * callers only.
 */
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BA {
    public static Context applicationContext;
    /** The object that raised the event now being handled; read by Common.Sender. */
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    private static final ArrayList<Waiter> waiters = new ArrayList<>();

    public final Context context;
    public Activity activity;
    public Service service;
    public BA processBA;
    public final Object eventsTarget;
    public HashMap<String, Method> htSubs;
    private static Exception lastException;

    /** The BA of an activity or a service, the root of a module's events. */
    public BA(Context context, Object eventsTarget, HashMap<String, Method> htSubs, String packageName, String className) {
        this.context = context;
        this.eventsTarget = eventsTarget;
        this.htSubs = htSubs;
        if (context instanceof Activity) activity = (Activity) context;
        applicationContext = context.getApplicationContext();
    }

    /** The BA of a class instance; it shares the context of the module that created it. */
    public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        this.context = parent.context;
        this.activity = parent.activity;
        this.processBA = parent.processBA != null ? parent.processBA : parent;
        this.eventsTarget = eventsTarget;
        this.htSubs = htSubs;
    }

    /** Maps each sub's lower-case name without its leading underscore to the method. */
    public void loadHtSubs(Class<?> cls) {
        htSubs = new HashMap<>();
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_")) htSubs.put(m.getName().substring(1).toLowerCase(), m);
        }
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * A resumable sub waiting for this event on this BA is resumed with the event's arguments;
     * otherwise the class's callSub is tried, then the sub table. A missing handler is ignored.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
        event = event.toLowerCase();
        Waiter w = takeWaiter(this, event, sender);
        if (w != null) {
            senderHolder.set(sender);
            try {
                w.rsub.resume(w.ba, params);
            } catch (Exception e) {
                throw rethrow(e);
            }
            return null;
        }
        try {
            if (eventsTarget instanceof SubDelegator) {
                Object r = ((SubDelegator) eventsTarget).callSub(event, sender, params);
                if (r != SubDelegator.SubNotFound) return r;
            }
            Method m = htSubs.get(event);
            if (m == null) return null;
            senderHolder.set(sender);
            return m.invoke(eventsTarget, params);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    private static RuntimeException rethrow(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    /** Parks rsub until event is raised on ba by a sender that the filter matches (null: any). */
    public static void addWaiter(BA ba, String event, ResumableSub rsub, Object filter) {
        if (filter instanceof ObjectWrapper) filter = ((ObjectWrapper<?>) filter).getObjectOrNull();
        waiters.add(new Waiter(ba, event.toLowerCase(), rsub, filter));
    }

    private static Waiter takeWaiter(BA ba, String event, Object sender) {
        for (Iterator<Waiter> it = waiters.iterator(); it.hasNext(); ) {
            Waiter w = it.next();
            if (w.ba == ba && w.event.equals(event) && (w.filter == null || w.filter == sender)) {
                it.remove();
                return w;
            }
        }
        return null;
    }

    /** The BA whose sub waits for event from sender, or null when nothing waits for it. */
    public static BA waitingBA(String event, Object sender) {
        for (Waiter w : waiters) {
            if (w.event.equals(event) && w.filter == sender) return w.ba;
        }
        return null;
    }

    private static final class Waiter {
        final BA ba;
        final String event;
        final ResumableSub rsub;
        final Object filter;

        Waiter(BA ba, String event, ResumableSub rsub, Object filter) {
            this.ba = ba;
            this.event = event;
            this.rsub = rsub;
            this.filter = filter;
        }
    }

    /** Receives the result of an activity started for a result, such as a content chooser. */
    public interface IOnActivityResult {
        void ResultArrived(int resultCode, android.content.Intent data);
    }

    private static final HashMap<Integer, IOnActivityResult> resultCallbacks = new HashMap<>();
    private static int nextRequestCode = 1000;

    /** Starts intent from this BA's activity; the activity hands its result to onActivityResult. */
    public void startActivityForResult(IOnActivityResult callback, android.content.Intent intent) {
        int code = nextRequestCode++;
        resultCallbacks.put(code, callback);
        activity.startActivityForResult(intent, code);
    }

    /** Called by the launcher activity with every activity result it gets. */
    public static void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        IOnActivityResult c = resultCallbacks.remove(requestCode);
        if (c != null) c.ResultArrived(resultCode, data);
    }

    public void runHook(String hook, Object target, Object[] args) {
    }

    public void setActivityPaused(boolean paused) {
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static void LogInfo(String msg) {
        Log.i("B4A", msg);
    }

    public static boolean fastSubCompare(String s1, String s2) {
        return s1.equalsIgnoreCase(s2);
    }

    public static String ObjectToString(Object o) {
        if (o == null) return "null";
        if (o instanceof Double) return NumberToString(((Number) o).doubleValue());
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : ObjectToString(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Number && !(o instanceof Double)) return ((Number) o).longValue();
        return (long) ObjectToNumber(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean) return (Boolean) o;
        return Boolean.parseBoolean(String.valueOf(o));
    }

    public static char ObjectToChar(Object o) {
        return String.valueOf(o).charAt(0);
    }

    /** Whole numbers print without a fraction: 3.0 gives "3". */
    public static String NumberToString(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
        return String.valueOf(d);
    }

    public static String NumberToString(long l) {
        return String.valueOf(l);
    }

    public static String NumberToString(int i) {
        return String.valueOf(i);
    }

    /** The index of the first option equal to o, or -1: the case number of a Select. */
    public static int switchObjectToInt(Object o, Object... options) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(o)) return i;
        }
        return -1;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object getEnumFromString(Class cls, String name) {
        return Enum.valueOf(cls, name);
    }

    /** A class whose callSub answers is asked before the sub table. */
    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    /** A sub that suspends at Wait For or Sleep: state names the next step. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }
}
