/*
 * Replaces part of B4A's runtime library: the JSON parser, which reads a JSON object into Maps and
 * Lists, and the JSON generator, which writes them back. Written from the app's callers only.
 */
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class JSONParser {
    private String text;
    private int pos;

    public void Initialize(String text) {
        this.text = text;
        pos = 0;
    }

    /**
     * Parses the text, which must hold one JSON object, into a Map of java.util.Map, java.util.List,
     * Integer / Long / Double, Boolean, String and null values. Malformed text throws.
     */
    public Map NextObject() {
        pos = 0;
        skipSpace();
        if (pos >= text.length() || text.charAt(pos) != '{') throw error("JSON object expected");
        Object o = readValue();
        skipSpace();
        if (pos < text.length()) throw error("Unexpected text after the JSON object");
        return AbsObjectWrapper.ConvertToWrapper(new Map(), o);
    }

    /**
     * Only strict JSON is read here. B4A's parser rests on Android's org.json tokener, which also
     * accepts single-quoted or unquoted strings, '=' or '=>' between key and value, ';' between
     * entries, and comments. Such text throws in this stub.
     */
    private Object readValue() {
        skipSpace();
        if (pos >= text.length()) throw error("Unexpected end of JSON text");
        char c = text.charAt(pos);
        if (c == '{') {
            pos++;
            java.util.Map<Object, Object> m = new LinkedHashMap<>();
            skipSpace();
            if (peek() == '}') {
                pos++;
                return m;
            }
            while (true) {
                skipSpace();
                if (peek() != '"') throw error("Key expected");
                String key = readString();
                skipSpace();
                expect(':');
                m.put(key, readValue());
                skipSpace();
                if (peek() == ',') pos++;
                else {
                    expect('}');
                    return m;
                }
            }
        }
        if (c == '[') {
            pos++;
            java.util.List<Object> l = new ArrayList<>();
            skipSpace();
            if (peek() == ']') {
                pos++;
                return l;
            }
            while (true) {
                l.add(readValue());
                skipSpace();
                if (peek() == ',') pos++;
                else {
                    expect(']');
                    return l;
                }
            }
        }
        if (c == '"') return readString();
        if (text.startsWith("true", pos)) return word("true", Boolean.TRUE);
        if (text.startsWith("false", pos)) return word("false", Boolean.FALSE);
        if (text.startsWith("null", pos)) return word("null", null);
        return readNumber();
    }

    private Object word(String w, Object value) {
        pos += w.length();
        return value;
    }

    private Object readNumber() {
        int start = pos;
        boolean whole = true;
        if (peek() == '-') pos++;
        if (!Character.isDigit(peek())) throw error("Unexpected character");
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '.' || c == 'e' || c == 'E' || ((c == '+' || c == '-') && whole == false)) whole = false;
            else if (!Character.isDigit(c)) break;
            pos++;
        }
        String s = text.substring(start, pos);
        try {
            if (whole) {
                long l = Long.parseLong(s);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return (int) l;
                return l;
            }
        } catch (NumberFormatException e) {
            // too big for a long: read as a double below
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw error("Bad number " + s);
        }
    }

    private String readString() {
        pos++;
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= text.length()) throw error("Unterminated string");
            char c = text.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) throw error("Unterminated string");
            char e = text.charAt(pos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (pos + 4 > text.length()) throw error("Bad escape");
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw error("Bad escape");
                    }
                    pos += 4;
                    break;
                case '"': case '\\': case '/': sb.append(e); break;
                default: throw error("Bad escape");
            }
        }
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private void expect(char c) {
        if (peek() != c) throw error("'" + c + "' expected");
        pos++;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private RuntimeException error(String message) {
        return new RuntimeException("JSON: " + message + " at character " + pos);
    }

    /** Writes a Map, with its nested maps, lists and values, as JSON text. */
    public static class JSONGenerator {
        private Object root;

        public void Initialize(Map map) {
            root = map.getObject();
        }

        public String ToString() {
            StringBuilder sb = new StringBuilder();
            write(sb, root);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object o) {
            if (o == null) sb.append("null");
            else if (o instanceof java.util.Map) {
                sb.append('{');
                boolean first = true;
                for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof java.util.List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (java.util.List<?>) o) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, item);
                }
                sb.append(']');
            } else if (o instanceof Boolean) sb.append(o);
            else if (o instanceof Double) {
                // NaN and the infinities are written as null here, whereas org.json under B4A's
                // generator throws on them. A whole-valued double keeps its fraction here, so 2.0
                // is written as "2.0", whereas org.json writes it as "2".
                double d = ((Number) o).doubleValue();
                sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : String.valueOf(o));
            } else if (o instanceof Number) sb.append(o);
            else quote(sb, o.toString());
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // '/' is copied as it stands, whereas Android's org.json writer escapes it as
                // "\/".
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
