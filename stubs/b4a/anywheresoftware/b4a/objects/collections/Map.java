/* Replaces part of B4A's runtime library: the Map object, a key/value table that keeps insertion order. Written from the app's callers only. */
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.util.LinkedHashMap;

public class Map extends AbsObjectWrapper<java.util.Map<Object, Object>> {
    /** Starts a new empty map (also empties a map used before). */
    public void Initialize() {
        setObject(new LinkedHashMap<>());
    }

    /** Adds or replaces the value of key; returns the previous value or null. */
    public Object Put(Object key, Object value) {
        return getObject().put(key, value);
    }

    /** The value of key, or null when the key is absent. */
    public Object Get(Object key) {
        return getObject().get(key);
    }

    /** The value of key, or defaultValue when the key is absent. */
    public Object GetDefault(Object key, Object defaultValue) {
        java.util.Map<Object, Object> m = getObject();
        return m.containsKey(key) ? m.get(key) : defaultValue;
    }

    public boolean ContainsKey(Object key) {
        return getObject().containsKey(key);
    }

    /** Removes key; returns its value or null. */
    public Object Remove(Object key) {
        return getObject().remove(key);
    }

    public int getSize() {
        return getObject().size();
    }
}
