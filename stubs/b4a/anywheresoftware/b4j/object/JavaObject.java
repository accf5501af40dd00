/*
 * Replaces part of B4A's runtime library: JavaObject, which reaches Java and Android members by
 * reflection. Written from the app's callers only.
 */
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;

public class JavaObject extends AbsObjectWrapper<Object> {
    /** True when the wrapped object is a Class whose static members are used. */
    private boolean isStatic;

    /** Wraps the class itself; fields and methods are then its static ones. */
    public void InitializeStatic(String className) throws ClassNotFoundException {
        setObject(Class.forName(className));
        isStatic = true;
    }

    /** Wraps the current activity, or the context when the module has no activity. */
    public void InitializeContext(BA ba) {
        setObject(ba.activity != null ? ba.activity : ba.context);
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
        Class<?> cls = targetClass();
        Field f;
        try {
            f = cls.getField(name);
        } catch (NoSuchFieldException e) {
            f = declaredField(cls, name);
        }
        return f.get(isStatic ? null : getObject());
    }

    /**
     * Calls the method with this name whose parameters fit args (null: no arguments). The class,
     * its superclasses and interfaces are searched; public members of public types come first.
     */
    public Object RunMethod(String name, Object[] args) throws Exception {
        Object[] a = unwrap(args);
        Class<?> cls = targetClass();
        ArrayList<Class<?>> types = new ArrayList<>();
        types.add(cls);
        for (int i = 0; i < types.size(); i++) {
            Class<?> c = types.get(i);
            if (c.getSuperclass() != null && !types.contains(c.getSuperclass())) types.add(c.getSuperclass());
            for (Class<?> in : c.getInterfaces()) if (!types.contains(in)) types.add(in);
        }
        ArrayList<Method> candidates = new ArrayList<>();
        for (Class<?> c : types) {
            for (Method m : c.getDeclaredMethods()) if (m.getName().equals(name) && fits(m, a)) candidates.add(m);
        }
        if (candidates.isEmpty()) throw new NoSuchMethodException(cls.getName() + "." + name + " with " + a.length + " arguments");
        candidates.sort(Comparator.comparing(m -> !isPublic(m)));
        return invoke(candidates.get(0), isStatic ? null : getObject(), a);
    }

    /** Like RunMethod, with the result wrapped in a new JavaObject. */
    public JavaObject RunMethodJO(String name, Object[] args) throws Exception {
        return AbsObjectWrapper.ConvertToWrapper(new JavaObject(), RunMethod(name, args));
    }

    private static boolean isPublic(Member m) {
        return Modifier.isPublic(m.getModifiers()) && Modifier.isPublic(m.getDeclaringClass().getModifiers());
    }

    private Class<?> targetClass() {
        return isStatic ? (Class<?>) getObject() : getObject().getClass();
    }

    private static Field declaredField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    private static Object[] unwrap(Object[] args) {
        if (args == null) return new Object[0];
        Object[] a = args.clone();
        for (int i = 0; i < a.length; i++) {
            if (a[i] instanceof ObjectWrapper) a[i] = ((ObjectWrapper<?>) a[i]).getObjectOrNull();
        }
        return a;
    }

    /** True when each argument can be passed to the parameter at its place, boxed values to primitives. */
    private static boolean fits(Executable e, Object[] args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (args[i] == null) {
                if (t.isPrimitive()) return false;
            } else if (!(t.isPrimitive() ? boxed(t) : t).isInstance(args[i])) return false;
        }
        return true;
    }

    private static Class<?> boxed(Class<?> t) {
        if (t == int.class) return Integer.class;
        if (t == boolean.class) return Boolean.class;
        if (t == long.class) return Long.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        return Character.class;
    }

    /** Runs a method or constructor; an exception it throws propagates as itself. */
    private static Object invoke(Executable e, Object target, Object[] args) throws Exception {
        if (!isPublic(e)) e.setAccessible(true);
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
