/* Replaces part of B4A's runtime library: the Regex module (regular expressions). Written from the app's callers only. */
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
    /** True when pattern matches the whole text. */
    public static boolean IsMatch(String pattern, String text) {
        return Pattern.compile(pattern).matcher(text).matches();
    }

    /** Replaces every match of pattern in text. */
    public static String Replace(String pattern, String text, String replacement) {
        return Pattern.compile(pattern).matcher(text).replaceAll(replacement);
    }

    /** Splits text around the matches of pattern; trailing empty parts are dropped. */
    public static String[] Split(String pattern, String text) {
        return Pattern.compile(pattern).split(text);
    }
}
