/*
 * Replaces part of B4A's runtime library: the common face of a wrapper around an Android or Java
 * object. Written from the app's callers only.
 */
package anywheresoftware.b4a;

public interface ObjectWrapper<T> {
    T getObjectOrNull();

    void setObject(T object);
}
