/*
 * Code module that the other modules name; it holds no subs the app calls.
 */
package com.torvinor.rtff.b4x;

public class b4xcollections {
    public static Object getObject() {
        throw new RuntimeException("Code module does not support this method.");
    }
}
