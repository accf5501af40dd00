/*
 * Replaces part of B4A's runtime library: the keywords that generated code calls (events, waits,
 * services, activities, numbers, logging) and the static modules File, DateTime, Regex and Bit.
 * Written from the app's callers only.
 */
package anywheresoftware.b4a.keywords;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Locale;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static final String CRLF = "\n";
    public static final double cPI = Math.PI;
    public static final Locale stringLocale = Locale.US;
    public static float Density = 1;
    public static final File File = new File();
    public static final DateTime DateTime = new DateTime();
    public static final Regex Regex = new Regex();
    public static final Bit Bit = new Bit();
    public static final Colors Colors = new Colors();
    public static final Gravity Gravity = new Gravity();

    /** Screen density of the application's display; set when the process starts. */
    public static void setDensity(float density) {
        Density = density;
    }

    public static int DipToCurrent(int length) {
        return (int) (Density * length);
    }

    public static Map createMap(Object[] keysAndValues) {
        Map m = new Map();
        m.Initialize();
        for (int i = 0; i < keysAndValues.length; i += 2) m.Put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static Object IIf(boolean condition, Object ifTrue, Object ifFalse) {
        return condition ? ifTrue : ifFalse;
    }

    public static boolean IsNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int Asc(char c) {
        return c;
    }

    public static double Abs(double d) {
        return Math.abs(d);
    }

    public static double Floor(double d) {
        return Math.floor(d);
    }

    public static long Round(double d) {
        return Math.round(d);
    }

    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    public static double Sqrt(double d) {
        return Math.sqrt(d);
    }

    public static double Power(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public static double Sin(double radians) {
        return Math.sin(radians);
    }

    public static double Cos(double radians) {
        return Math.cos(radians);
    }

    public static double ASin(double value) {
        return Math.asin(value);
    }

    /** NumberFormat2(12345, 1, 0, 0, True) gives "12,345". */
    public static String NumberFormat2(double number, int minimumIntegers, int maximumFractions, int minimumFractions, boolean groupingUsed) {
        NumberFormat f = NumberFormat.getInstance(Locale.US);
        f.setMinimumIntegerDigits(minimumIntegers);
        f.setMaximumFractionDigits(maximumFractions);
        f.setMinimumFractionDigits(minimumFractions);
        f.setGroupingUsed(groupingUsed);
        return f.format(number);
    }

    public static void LogImpl(String line, String message, int color) {
        Log.i("B4A", message);
    }

    public static Exception LastException(BA ba) {
        return ba.getLastException();
    }

    /** The object that raised the event now being handled. */
    public static Object Sender(BA ba) {
        return BA.senderHolder.get();
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Starts an Intent from the module's activity. */
    public static void StartActivity(BA ba, Object activity) {
        ba.activity.startActivity((Intent) activity);
    }

    public static void StartService(BA ba, Object service) {
        ba.context.startService(new Intent(ba.context, (Class<?>) service));
    }

    public static void StopService(BA ba, Object service) {
        ba.context.stopService(new Intent(ba.context, (Class<?>) service));
    }

    /** Queues a call of sub on a class instance; it runs after the current code returns. */
    public static void CallSubDelayed3(BA ba, Object component, String sub, Object arg1, Object arg2) {
        BA.handler.post(() -> ((B4AClass) component).getBA().raiseEvent(null, sub, arg1, arg2));
    }

    /** Calls a sub of a module now; a service module that does not run ignores the call. */
    public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
        Class<?> cls = (Class<?>) component;
        java.lang.reflect.Field running = cls.getDeclaredField("mostCurrent");
        running.setAccessible(true);
        if (running.get(null) == null) return null;
        Method m = cls.getMethod("_" + sub.toLowerCase());
        return m.invoke(null);
    }

    /** Parks rsub until event is raised on ba by sender (null: by anything). */
    public static void WaitFor(String event, BA ba, BA.ResumableSub rsub, Object sender) {
        BA.addWaiter(ba, event, rsub, sender);
    }

    /** Resumes rsub on the main thread after the given time. */
    public static void Sleep(BA ba, BA.ResumableSub rsub, int milliseconds) {
        BA.handler.postDelayed(() -> {
            try {
                rsub.resume(ba, null);
            } catch (Exception e) {
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        }, milliseconds);
    }

    /**
     * Raises complete(value) with rsub as sender through the message queue, so a caller that waits
     * for it after rsub already returned still gets it.
     */
    public static void ReturnFromResumableSub(BA.ResumableSub rsub, Object value) {
        BA.handler.post(() -> {
            BA target = BA.waitingBA("complete", rsub);
            target.raiseEvent(rsub, "complete", value);
        });
    }

    /** What a resumable sub hands its caller, to wait on with Wait For (...) Complete. */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }
}
