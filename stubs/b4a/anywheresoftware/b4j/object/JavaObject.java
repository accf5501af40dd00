/*
 * Replaces part of B4A's runtime library: JavaObject, which reaches Java and Android members by
 * reflection. Written from the app's callers only.
 */
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class JavaObject extends AbsObjectWrapper<Object> {
    /** True when the wrapped object is a Class whose static members are used. */
    private boolean isStatic;

    /** Wraps the class itself; fields and methods are then its static ones. */
    public void InitializeStatic(String className) throws ClassNotFoundException {
        setObject(Class.forName(className));
        isStatic = true;
    }

    /** Wraps the current activity. */
    public void InitializeContext(BA ba) {
        setObject(ba.activity);
        isStatic = false;
    }

    /** Creates an object with the public constructor whose parameters fit args. */
    public void InitializeNewInstance(String className, Object[] args) throws Exception {
        Object[] a = unwrap(args);
        for (Constructor<?> c : Class.forName(className).getConstructors()) {
            if (fits(c, a)) {
                setObject(invoke(c, null, a));
                isStatic = false;
                return;
            }
        }
        throw new NoSuchMethodException(className + " has no constructor for " + a.length + " arguments");
    }

    public Object GetField(String name) throws Exception {
        Field f = targetClass().getField(name);
        return f.get(isStatic ? null : getObject());
    }

    /**
     * Calls the method with this name whose parameters fit args (null: no arguments). The class
     * and its superclasses are searched.
     */
    public Object RunMethod(String name, Object[] args) throws Exception {
        Object[] a = unwrap(args);
        Class<?> cls = targetClass();
        ArrayList<Class<?>> types = new ArrayList<>();
        types.add(cls);
        for (int i = 0; i < types.size(); i++) {
            Class<?> c = types.get(i);
            if (c.getSuperclass() != null) types.add(c.getSuperclass());
        }
        ArrayList<Method> candidates = new ArrayList<>();
        for (Class<?> c : types) {
            for (Method m : c.getDeclaredMethods()) if (m.getName().equals(name) && fits(m, a)) candidates.add(m);
        }
        if (candidates.isEmpty()) throw new NoSuchMethodException(cls.getName() + "." + name + " with " + a.length + " arguments");
        return invoke(candidates.get(0), isStatic ? null : getObject(), a);
    }

    /** Like RunMethod, with the result wrapped in a new JavaObject. */
    public JavaObject RunMethodJO(String name, Object[] args) throws Exception {
        return AbsObjectWrapper.ConvertToWrapper(new JavaObject(), RunMethod(name, args));
    }

    private Class<?> targetClass() {
        return isStatic ? (Class<?>) getObject() : getObject().getClass();
    }

    private static Object[] unwrap(Object[] args) {
        if (args == null) return new Object[0];
        return args;
    }

    /** True when each argument can be passed to the parameter at its place, boxed values to primitives. */
    private static boolean fits(Executable e, Object[] args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (!(t.isPrimitive() ? boxed(t) : t).isInstance(args[i])) return false;
        }
        return true;
    }

    private static Class<?> boxed(Class<?> t) {
        if (t == int.class) return Integer.class;
        return Boolean.class;
    }

    /** Runs a method or constructor; an exception it throws propagates as itself. */
    private static Object invoke(Executable e, Object target, Object[] args) throws Exception {
        try {
            return e instanceof Method ? ((Method) e).invoke(target, args) : ((Constructor<?>) e).newInstance(args);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw ex;
        }
    }
}
