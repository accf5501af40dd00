/*
 * Replaces part of B4A's runtime library: the base of the app's class modules, each holding its
 * own BA. Written from the app's callers only.
 */
package anywheresoftware.b4a;

public interface B4AClass {
    BA getBA();

    abstract class ImplB4AClass implements B4AClass {
        public BA ba;

        public BA getBA() {
            return ba;
        }

        public BA getActivityBA() {
            return ba;
        }
    }
}
