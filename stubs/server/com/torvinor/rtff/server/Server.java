/* Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the app's api/*.cfm calls from its data file (stubs/server/towns.json) and from what each
 * vehicle did before, kept in memory only. Requests are matched by the end of their path, so any base
 * path works. Replies are {"ok":true,...} or {"ok":false,"error":"..."}: application errors come with
 * status 200, malformed JSON with 400, an unknown path with 404, a wrong method with 405.
 * Premium is a purchase: every vehicle is unpaid, and nothing here turns it on. */
package com.torvinor.rtff.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public final class Server {
    /** What one vehicle did. Badges and coupons are kept newest first; asked holds the keys of the
     * towns it got answers for. The maps are the ones the replies are made from. */
    public static final class Vehicle {
        public boolean premium;
        public final List<Map<String, Object>> badges = new ArrayList<>(), coupons = new ArrayList<>(),
                questions = new ArrayList<>();
        public final Set<String> asked = new HashSet<>();
    }

    public static final int MAX_QUESTIONS = 3, MAX_NOTE = 2000;
    /** The reason tags of reportpage.java. */
    public static final List<String> REASONS = List.of("wrong", "wrong_place", "outdated", "not_fun", "offensive", "other");
    private static final Set<String> ENDPOINTS = Set.of("locate.cfm", "enter.cfm", "seen.cfm", "badges.cfm",
            "coupons.cfm", "questions.cfm", "supplemental.cfm", "journal.cfm", "report.cfm");
    /** Words of four letters or more that say nothing about a town, left out when matching questions to facts. */
    private static final Set<String> COMMON = Set.of("what", "when", "where", "which", "whom", "whose", "there",
            "their", "they", "them", "with", "from", "have", "about", "into", "does", "were", "been", "being", "your",
            "here", "town", "city", "place", "tell", "know", "anything", "some", "many", "much", "more", "most",
            "very", "just", "like", "than", "then", "also", "only", "ever", "these", "those", "would", "could",
            "should", "will", "over", "under", "this", "that", "thing", "good", "best", "anyone", "something");
    private static final long DAY_MS = 86_400_000L;
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setStrictness(Strictness.STRICT).disableHtmlEscaping().create();

    private final HttpServer http;
    private final List<Map<String, Object>> towns, areas;
    private final Map<String, Vehicle> vehicles = new HashMap<>();
    /** Fact reports as received: vehicleId, factId, reason, comment, client, at. */
    public final List<Map<String, Object>> reports = new ArrayList<>();
    private long nextIssue = 1;

    @SuppressWarnings("unchecked")
    private Server(int port, Path dataFile) throws IOException {
        Map<String, Object> data = GSON.fromJson(Files.readString(dataFile), Map.class);
        towns = (List<Map<String, Object>>) data.get("towns");
        areas = (List<Map<String, Object>>) data.get("areas");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) with the towns of the data file. */
    public static Server start(int port, Path dataFile) throws IOException {
        Server s = new Server(port, dataFile);
        s.http.start();
        return s;
    }

    /** The base address the app puts its paths after, ending in a slash. */
    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** The state of one vehicle, made empty (and unpaid) on first use. */
    public synchronized Vehicle vehicle(String id) { return vehicles.computeIfAbsent(id, k -> new Vehicle()); }

    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    private static Fail fail(String msg) { return new Fail(200, msg); }

    private void handle(HttpExchange x) throws IOException {
        int code = 200;
        Map<String, Object> out;
        try {
            String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            if (!ENDPOINTS.contains(name) || !path.endsWith("api/" + name)) throw new Fail(404, "No such endpoint: " + path);
            boolean post = "POST".equals(x.getRequestMethod());
            Map<String, Object> in = post ? body(x) : query(x.getRequestURI().getRawQuery());
            synchronized (this) { out = route(name + (post ? " POST" : " " + x.getRequestMethod()), in); }
        } catch (Fail f) {
            code = f.code;
            out = m("ok", false, "error", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = m("ok", false, "error", "Server error: " + e);
        }
        byte[] b = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    private Map<String, Object> route(String call, Map<String, Object> in) {
        switch (call) {
            case "locate.cfm POST": return locate(in);
            case "enter.cfm POST": return enter(in);
            case "seen.cfm POST": return seen(in);
            case "badges.cfm GET": return m("ok", true, "badges", veh(in).badges);
            case "coupons.cfm GET": return m("ok", true, "coupons", veh(in).coupons.stream().map(c -> view(c)).toList());
            case "coupons.cfm POST": return couponEvent(in);
            case "questions.cfm GET": {
                Vehicle v = veh(in);
                return m("ok", true, "premium", v.premium, "max", MAX_QUESTIONS, "questions", v.questions);
            }
            case "questions.cfm POST": return saveQuestions(in);
            case "supplemental.cfm POST": return supplemental(in);
            case "journal.cfm POST": return journal(in);
            case "report.cfm POST": return report(in);
            default: throw new Fail(405, "Method not allowed: " + call);
        }
    }

    private Map<String, Object> locate(Map<String, Object> in) {
        double lat = dbl(in, "lat"), lon = dbl(in, "lon");
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw fail("lat/lon out of range");
        for (Map<String, Object> t : towns)
            if (contains(map(t.get("fence")), lat, lon))
                return m("ok", true, "status", "place", "place", place(t), "fence", t.get("fence"));
        Map<String, Object> area = m("county", "", "region", "", "country", "", "countryCode", "");
        for (Map<String, Object> a : areas) {
            List<?> b = (List<?>) a.get("bbox"); // [minLat, minLon, maxLat, maxLon]
            if (lat >= d(b.get(0)) && lon >= d(b.get(1)) && lat <= d(b.get(2)) && lon <= d(b.get(3))) {
                area = m("county", a.get("county"), "region", a.get("region"), "country", a.get("country"),
                        "countryCode", a.get("countryCode"));
                break;
            }
        }
        return m("ok", true, "status", "road", "area", area);
    }

    private Map<String, Object> enter(Map<String, Object> in) {
        Map<String, Object> t = town(need(in, "key"));
        String key = s(t.get("key"));
        Vehicle v = veh(in);
        long now = System.currentTimeMillis();
        Map<String, Object> b = badge(v, key);
        boolean isNew = b == null;
        if (isNew) {
            b = place(t);
            b.putAll(m("earnedAt", now, "note", "", "noteUpdatedAt", 0L, "facts", new ArrayList<>()));
            v.badges.add(0, b);
        }
        // Facts this vehicle has not been shown yet come first; the app shows the first one at once.
        Map<String, Object> badge = b;
        List<Map<String, Object>> facts = new ArrayList<>(facts(t));
        facts.sort(Comparator.comparing(f -> seenFact(badge, s(f.get("id"))) != null));
        if (!facts.isEmpty()) markSeen(b, facts.get(0), now);
        // Each of a town's coupons is issued once to a vehicle: on its first entry after the coupon is offered.
        List<Map<String, Object>> issued = new ArrayList<>();
        for (Object o : list(t.get("coupons"))) {
            Map<String, Object> c = map(o);
            if (v.coupons.stream().anyMatch(h -> key.equals(h.get("placeKey")) && c.get("code").equals(h.get("code")))) continue;
            Map<String, Object> h = m("issueId", nextIssue++, "placeKey", key, "title", c.get("title"),
                    "businessName", c.get("businessName"), "town", t.get("name"), "details", c.get("details"),
                    "phone", c.get("phone"), "address", c.get("address"), "code", c.get("code"), "terms", c.get("terms"),
                    "status", "active", "issuedAt", now, "expiresAt", now + ((Number) c.get("days")).longValue() * DAY_MS);
            v.coupons.add(0, h);
            issued.add(view(h));
        }
        Map<String, Object> r = m("ok", true, "place", place(t), "badge", m("isNew", isNew, "total", v.badges.size()),
                "facts", facts, "population", t.get("population"), "coupons", issued, "announceCoupons", !issued.isEmpty());
        if (t.get("sponsor") != null) r.put("sponsor", t.get("sponsor"));
        if (facts.isEmpty()) r.put("factsError", "We don't have a fun fact we're sure about for " + t.get("name") + " yet.");
        return r;
    }

    private Map<String, Object> seen(Map<String, Object> in) {
        Vehicle v = veh(in);
        Map<String, Object> t = town(need(in, "key"));
        String id = need(in, "factId");
        Map<String, Object> f = facts(t).stream().filter(x -> id.equals(s(x.get("id")))).findFirst()
                .orElseThrow(() -> fail("Unknown fact " + id + " for " + t.get("name")));
        Map<String, Object> b = badge(v, s(t.get("key")));
        if (b == null) throw fail("No badge for " + t.get("name") + " yet.");
        markSeen(b, f, System.currentTimeMillis());
        return m("ok", true, "facts", b.get("facts"));
    }

    private Map<String, Object> couponEvent(Map<String, Object> in) {
        Vehicle v = veh(in);
        String id = need(in, "issueId"), ev = need(in, "event");
        Map<String, Object> c = v.coupons.stream().filter(h -> id.equals(s(h.get("issueId")))).findFirst()
                .orElseThrow(() -> fail("Unknown coupon " + id));
        long now = System.currentTimeMillis();
        Object st = view(c).get("status");
        switch (ev) {
            case "viewed": c.putIfAbsent("viewedAt", now); break;
            case "shown":
                if ("expired".equals(st)) throw fail("This coupon has expired.");
                c.putIfAbsent("shownAt", now);
                if ("active".equals(st)) { c.put("status", "redeemed"); c.put("redeemedAt", now); }
                break;
            default: throw fail("Unknown coupon event: " + ev);
        }
        return m("ok", true, "coupon", view(c));
    }

    private Map<String, Object> saveQuestions(Map<String, Object> in) {
        Vehicle v = premium(veh(in));
        if (!(in.get("questions") instanceof List<?> qs)) throw fail("questions must be a list");
        List<Map<String, Object>> saved = new ArrayList<>();
        for (Object o : qs) {
            if (!(o instanceof Map)) throw fail("Each question must be an object");
            Map<String, Object> q = map(o);
            String text = s(q.get("question")).trim();
            if (!text.isEmpty()) saved.add(m("question", text, "oncePerTown", !Boolean.FALSE.equals(q.get("oncePerTown"))));
        }
        if (saved.size() > MAX_QUESTIONS) throw fail("At most " + MAX_QUESTIONS + " questions can be saved.");
        v.questions.clear();
        v.questions.addAll(saved);
        return m("ok", true, "questions", v.questions);
    }

    private Map<String, Object> supplemental(Map<String, Object> in) {
        Vehicle v = premium(veh(in));
        Map<String, Object> t = town(need(in, "key"));
        boolean first = v.asked.add(s(t.get("key")));
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map<String, Object> q : v.questions)
            if (first || Boolean.FALSE.equals(q.get("oncePerTown")))
                answers.add(m("question", q.get("question"), "answer", answer(t, s(q.get("question")))));
        return m("ok", true, "answers", answers);
    }

    /** Joins the town's facts (and its population line) that share a meaningful word with the question. */
    private static String answer(Map<String, Object> t, String question) {
        Set<String> asked = words(question);
        Map<String, Object> p = map(t.get("population"));
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> f : facts(t)) texts.add(f.get("title") + "|" + f.get("category") + "|" + f.get("fact"));
        if (p != null) texts.add("||" + t.get("name") + " had " + String.format(Locale.US, "%,d", ((Number) p.get("population")).longValue())
                + " people living there (population count of " + p.get("year") + ").");
        List<String> hits = new ArrayList<>();
        for (String text : texts) {
            Set<String> w = words(text);
            w.retainAll(asked);
            if (!w.isEmpty()) hits.add(text.substring(text.lastIndexOf('|') + 1));
        }
        return hits.isEmpty() ? "We don't know anything about that in " + t.get("name") + " yet." : String.join(" ", hits);
    }

    private static Set<String> words(String text) {
        Set<String> out = new HashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+"))
            if (w.length() >= 4 && !COMMON.contains(w)) out.add(w.length() > 4 && w.endsWith("s") ? w.substring(0, w.length() - 1) : w);
        return out;
    }

    private Map<String, Object> journal(Map<String, Object> in) {
        Vehicle v = veh(in);
        Map<String, Object> t = town(need(in, "key"));
        if (!(in.get("note") instanceof String note)) throw fail("note must be text");
        if (note.codePointCount(0, note.length()) > MAX_NOTE) throw fail("A note can be at most 2,000 characters.");
        Map<String, Object> b = badge(v, s(t.get("key")));
        if (b == null) throw fail("No badge for " + t.get("name") + " yet.");
        b.put("note", note);
        b.put("noteUpdatedAt", System.currentTimeMillis());
        return m("ok", true, "note", note, "noteUpdatedAt", b.get("noteUpdatedAt"));
    }

    private Map<String, Object> report(Map<String, Object> in) {
        String vid = need(in, "vehicleId"), id = need(in, "factId"), reason = s(in.get("reason")),
                comment = s(in.get("comment")).trim();
        if (!REASONS.contains(reason)) throw fail("Unknown reason: " + reason);
        if (reason.equals("other") && comment.isEmpty()) throw fail("Please say what is wrong in the comment.");
        if (towns.stream().flatMap(t -> facts(t).stream()).noneMatch(f -> id.equals(s(f.get("id"))))) throw fail("Unknown fact " + id);
        reports.add(m("vehicleId", vid, "factId", id, "reason", reason, "comment", comment, "client", s(in.get("client")),
                "at", System.currentTimeMillis()));
        return m("ok", true);
    }

    // ---- geometry: haversine for circles, even-odd ray test over all rings (so holes are outside)

    private static boolean contains(Map<String, Object> f, double lat, double lon) {
        if ("circle".equals(f.get("type"))) {
            List<?> c = (List<?>) f.get("center");
            return metres(d(c.get(0)), d(c.get(1)), lat, lon) <= d(f.get("radiusM"));
        }
        Map<String, Object> g = map(f.get("geometry"));
        if (g == null) return false;
        List<?> co = (List<?>) g.get("coordinates");
        if ("Polygon".equals(g.get("type"))) return inPolygon(co, lon, lat);
        if ("MultiPolygon".equals(g.get("type"))) for (Object p : co) if (inPolygon((List<?>) p, lon, lat)) return true;
        return false;
    }

    private static boolean inPolygon(List<?> rings, double x, double y) {
        boolean in = false;
        for (Object r : rings) {
            List<?> ring = (List<?>) r;
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                List<?> a = (List<?>) ring.get(i), b = (List<?>) ring.get(j);
                double xi = d(a.get(0)), yi = d(a.get(1)), xj = d(b.get(0)), yj = d(b.get(1));
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
            }
        }
        return in;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dl / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dn / 2), 2);
        return 6371008.8 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- helpers

    private Map<String, Object> town(String key) {
        return towns.stream().filter(t -> key.equals(t.get("key"))).findFirst().orElseThrow(() -> fail("Unknown place: " + key));
    }

    private static Map<String, Object> place(Map<String, Object> t) {
        return m("key", t.get("key"), "name", t.get("name"), "region", t.get("region"), "country", t.get("country"),
                "countryCode", t.get("countryCode"));
    }

    private static List<Map<String, Object>> facts(Map<String, Object> t) {
        return list(t.get("facts")).stream().map(Server::map).toList();
    }

    private static Map<String, Object> badge(Vehicle v, String key) {
        return v.badges.stream().filter(b -> key.equals(b.get("key"))).findFirst().orElse(null);
    }

    private static Map<String, Object> seenFact(Map<String, Object> b, String id) {
        return list(b.get("facts")).stream().map(Server::map).filter(f -> id.equals(s(f.get("id")))).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static void markSeen(Map<String, Object> b, Map<String, Object> f, long now) {
        if (seenFact(b, s(f.get("id"))) == null) ((List<Object>) b.get("facts")).add(m("id", f.get("id"), "title",
                f.get("title"), "fact", f.get("fact"), "category", f.get("category"), "seenAt", now));
    }

    /** A copy of an issued coupon with its status as of now ("expired" once past expiresAt). */
    private static Map<String, Object> view(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>(c);
        if ("active".equals(c.get("status")) && System.currentTimeMillis() >= ((Number) c.get("expiresAt")).longValue())
            out.put("status", "expired");
        return out;
    }

    private Vehicle veh(Map<String, Object> in) { return vehicle(need(in, "vehicleId")); }

    private static Vehicle premium(Vehicle v) {
        if (!v.premium) throw fail("Questions are a premium feature, and this vehicle has no premium.");
        return v;
    }

    private static String need(Map<String, Object> in, String k) {
        String v = s(in.get(k)).trim();
        if (v.isEmpty()) throw fail(k + " is required");
        return v;
    }

    private static double dbl(Map<String, Object> in, String k) {
        try {
            return Double.parseDouble(need(in, k));
        } catch (NumberFormatException e) {
            throw fail(k + " must be a number");
        }
    }

    /** Text of a value; whole numbers without ".0", so ids match however they were sent. */
    private static String s(Object o) {
        if (o instanceof Number n) return n.doubleValue() == Math.rint(n.doubleValue()) ? String.valueOf(n.longValue()) : n.toString();
        return o == null ? "" : o.toString();
    }

    private static double d(Object o) { return ((Number) o).doubleValue(); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    private static List<?> list(Object o) { return o == null ? List.of() : (List<?>) o; }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static Map<String, Object> body(HttpExchange x) throws IOException {
        Object o;
        try {
            o = GSON.fromJson(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Object.class);
        } catch (JsonParseException e) {
            throw new Fail(400, "Malformed JSON: " + e.getMessage());
        }
        if (!(o instanceof Map)) throw new Fail(400, "Malformed JSON: the body must be an object");
        return map(o);
    }

    private static Map<String, Object> query(String q) {
        Map<String, Object> out = new HashMap<>();
        if (q != null) for (String p : q.split("[&?]")) {
            int i = p.indexOf('=');
            if (i > 0) out.putIfAbsent(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
