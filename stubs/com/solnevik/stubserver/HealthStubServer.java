/*
 * Stand-in for the app's backend (the server behind api/HealthApi.kt), for runs and tests.
 * A small HTTP server on the JDK's com.sun.net.httpserver that keeps users, contacts, aliases,
 * reminders (alarms), their action log and blood-pressure / heart-rate reports in memory and does
 * the work of every endpoint. Every reply is {"status", "msg", "data"}; status 200 is success.
 * Times are in seconds. Nothing is persisted: state lives as long as the server object.
 */
package com.solnevik.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class HealthStubServer {
    private static final int PAGE = 10;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Random random = new Random();
    private long nextId = 10000;
    private int nextUnique = 1;
    private long nextLogSeq = 1;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> contacts = new HashMap<>();          // bind order
    private final Map<String, Map<String, String>> aliases = new HashMap<>();  // owner -> contact -> alias
    private final Map<String, JsonObject> alarms = new LinkedHashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();                   // oldest first, "seq" inside
    private final Map<String, JsonObject> reports = new LinkedHashMap<>();     // "kind" inside

    /** A failed request: its status and Chinese message go into the reply. */
    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    private HealthStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static HealthStubServer start(int port) {
        try {
            return new HealthStubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        HealthStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    // ---- read access for tests (copies) ----

    public synchronized JsonObject user(String id) { return copy(users.get(id)); }

    public synchronized JsonObject alarm(String id) { return copy(alarms.get(id)); }

    public synchronized List<JsonObject> alarms() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : alarms.values()) out.add(a.deepCopy());
        return out;
    }

    public synchronized List<String> contactIds(String userId) {
        Set<String> set = contacts.get(userId);
        return set == null ? new ArrayList<String>() : new ArrayList<>(set);
    }

    public synchronized String alias(String userId, String contactId) {
        Map<String, String> m = aliases.get(userId);
        return m == null ? null : m.get(contactId);
    }

    public synchronized JsonObject report(String id) { return copy(reports.get(id)); }

    public synchronized List<JsonObject> logs() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : logs) out.add(l.deepCopy());
        return out;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject reply = new JsonObject();
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject body = body(ex.getRequestBody());
            Object data;
            synchronized (this) {
                data = route(ex.getRequestMethod().toUpperCase(), p, q, body);
            }
            reply.addProperty("status", 200);
            reply.addProperty("msg", "ok");
            reply.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (Fail f) {
            if (f.status == 404 && "接口不存在".equals(f.getMessage())) code = 404;
            reply.addProperty("status", f.status);
            reply.addProperty("msg", f.getMessage());
            reply.add("data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            code = 500;
            reply.addProperty("status", 500);
            reply.addProperty("msg", "服务器内部错误: " + e);
            reply.add("data", JsonNull.INSTANCE);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String s = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(s);
            if (!e.isJsonObject()) throw new Fail(400, "参数错误");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new Fail(400, "参数错误");
        }
    }

    private Object route(String m, String[] p, Map<String, String> q, JsonObject b) {
        int n = p.length;
        if (n < 2 || !p[0].equals("api")) throw new Fail(404, "接口不存在");
        String r = p[1];
        if (r.equals("config") && n == 2 && m.equals("GET")) return new JsonObject();
        if (r.equals("contact")) {
            if (n == 2 && m.equals("GET")) return findUser(q);
            if (n == 2 && m.equals("POST")) return createUser(b);
            if (n == 3 && m.equals("GET")) return contactList(p[2], true);
            if (n == 3 && m.equals("POST")) return bind(p[2], str(b, "id"));
            if (n == 3 && m.equals("DELETE")) return unbind(p[2], str(b, "id"));
            if (n == 4 && m.equals("POST") && p[3].equals("profile")) return updateProfile(p[2], b);
            if (n == 4 && m.equals("POST") && p[3].equals("logout")) return logout(p[2]);
            if (n == 4 && m.equals("POST") && p[3].equals("alias")) return setAlias(p[2], str(b, "id"), str(b, "alias"));
        }
        if (r.equals("alarm")) {
            if (n == 4 && m.equals("POST") && p[2].equals("calendar") && p[3].equals("callback")) return calendarCallback(b);
            if (n == 2 && m.equals("GET")) return listAlarms(q.get("contactId"), q.get("userId"));
            if (n == 2 && m.equals("POST")) return saveAlarm(null, b);
            if (n == 3 && m.equals("GET")) return view(liveAlarm(p[2]), null);
            if (n == 3 && m.equals("POST")) return saveAlarm(liveAlarm(p[2]), b);
            if (n == 3 && m.equals("DELETE")) return deleteAlarm(liveAlarm(p[2]));
            if (n == 4 && m.equals("POST")) return alarmOp(liveAlarm(p[2]), p[3]);
        }
        if (r.equals("alarmLogs") && n == 2 && m.equals("GET")) return logPage(q.get("index"), q.get("userId"));
        if (r.equals("report") && n >= 3) {
            if (p[2].equals("contact") && n == 4 && m.equals("GET")) return contactList(p[3], false);
            if ((p[2].equals("bloodPressure") || p[2].equals("heartRate")) && n <= 4) {
                if (n == 3 && m.equals("POST")) return saveReport(p[2], null, b);
                if (n == 4 && m.equals("POST")) return saveReport(p[2], p[3], b);
                if (n == 4 && m.equals("GET")) return viewReport(liveReport(p[2], p[3]));
                if (n == 4 && m.equals("DELETE")) { reports.remove(liveReport(p[2], p[3]).get("id").getAsString()); return new JsonObject(); }
            }
        }
        throw new Fail(404, "接口不存在");
    }

    // ---- users and contacts ----

    private JsonObject findUser(Map<String, String> q) {
        if (q.containsKey("code")) {
            for (JsonObject u : users.values()) if (u.get("code").getAsString().equals(q.get("code"))) return u;
            throw new Fail(404, "用户不存在");
        }
        return liveUser(q.get("id"));
    }

    private JsonObject liveUser(String id) {
        JsonObject u = id == null ? null : users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    private JsonObject createUser(JsonObject b) {
        String id = newId();
        String code;
        do { code = String.valueOf(100000 + random.nextInt(900000)); } while (codeTaken(code));
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        for (String k : new String[]{"nickname", "sex", "birth", "height", "weight", "avatar"}) u.add(k, JsonNull.INSTANCE);
        u.addProperty("code", code);
        users.put(id, u);
        contacts.put(id, new LinkedHashSet<String>());
        writeProfile(u, b);
        return u;
    }

    private boolean codeTaken(String code) {
        for (JsonObject u : users.values()) if (u.get("code").getAsString().equals(code)) return true;
        return false;
    }

    private Object updateProfile(String id, JsonObject b) {
        writeProfile(liveUser(id), b);
        return JsonNull.INSTANCE;
    }

    private static void writeProfile(JsonObject u, JsonObject b) {
        if (b.has("nickname")) u.addProperty("nickname", str(b, "nickname"));
        if (b.has("sex")) u.addProperty("sex", integer(b, "sex"));
        if (b.has("birth")) u.addProperty("birth", lng(b, "birth"));
        if (b.has("height")) u.addProperty("height", integer(b, "height"));
        if (b.has("weight")) u.addProperty("weight", integer(b, "weight"));
    }

    private Object logout(String id) {
        liveUser(id);
        users.remove(id);
        for (String c : contacts.remove(id)) contacts.get(c).remove(id);
        aliases.remove(id);
        for (Map<String, String> m : aliases.values()) m.remove(id);
        Set<String> gone = new LinkedHashSet<>();
        for (Iterator<JsonObject> it = alarms.values().iterator(); it.hasNext(); ) {
            JsonObject a = it.next();
            if (id.equals(str(a, "guarderId")) || id.equals(str(a, "guardedId"))) { gone.add(str(a, "id")); it.remove(); }
        }
        for (Iterator<JsonObject> it = logs.iterator(); it.hasNext(); ) if (gone.contains(str(it.next(), "id"))) it.remove();
        for (Iterator<JsonObject> it = reports.values().iterator(); it.hasNext(); ) if (id.equals(str(it.next(), "userId"))) it.remove();
        return new JsonObject();
    }

    private JsonArray contactList(String userId, boolean withSelf) {
        liveUser(userId);
        JsonArray out = new JsonArray();
        if (withSelf) out.add(contactView(userId, userId));
        for (String c : contacts.get(userId)) out.add(contactView(userId, c));
        return out;
    }

    private JsonObject contactView(String owner, String id) {
        JsonObject u = users.get(id);
        JsonObject c = new JsonObject();
        for (String k : new String[]{"id", "nickname", "sex", "avatar", "code", "birth", "height", "weight"}) {
            c.add(k, u.has(k) ? u.get(k) : JsonNull.INSTANCE);
        }
        c.addProperty("alias", alias(owner, id));
        return c;
    }

    private boolean bound(String a, String b) {
        return a != null && (a.equals(b) || (contacts.containsKey(a) && contacts.get(a).contains(b)));
    }

    private String bind(String userId, String target) {
        liveUser(userId);
        liveUser(target);
        if (userId.equals(target)) throw new Fail(400, "不能绑定自己");
        contacts.get(userId).add(target);
        contacts.get(target).add(userId);
        return "ok";
    }

    private boolean unbind(String userId, String target) {
        liveUser(userId);
        if (target == null || !contacts.get(userId).remove(target)) return false;
        contacts.get(target).remove(userId);
        if (aliases.containsKey(userId)) aliases.get(userId).remove(target);
        if (aliases.containsKey(target)) aliases.get(target).remove(userId);
        return true;
    }

    private JsonObject setAlias(String userId, String contactId, String alias) {
        liveUser(userId);
        if (!bound(userId, contactId)) throw new Fail(404, "联系人不存在");
        if (!aliases.containsKey(userId)) aliases.put(userId, new HashMap<String, String>());
        aliases.get(userId).put(contactId, alias);
        return new JsonObject();
    }

    // ---- alarms ----

    /** An existing reminder that is not deleted. */
    private JsonObject liveAlarm(String id) {
        JsonObject a = alarms.get(id);
        if (a == null || a.get("alarmAction").getAsInt() == 3) throw new Fail(404, "提醒不存在");
        return a;
    }

    /** Creates (a == null) or updates a reminder from the request body; returns its id. */
    private String saveAlarm(JsonObject a, JsonObject b) {
        String guarder = a == null ? str(b, "guarderId") : str(a, "guarderId");
        String guarded = str(b, "guardedId") == null && a != null ? str(a, "guardedId") : str(b, "guardedId");
        liveUser(guarder);
        if (!bound(guarder, guarded) || !users.containsKey(guarded)) throw new Fail(1001, "该用户已解除绑定");
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", newId());
            a.addProperty("guarderId", guarder);
            a.addProperty("unique", nextUnique++);
            a.addProperty("createAt", now());
            a.addProperty("alarmStatus", 0);
            a.addProperty("disabled", false);
            a.addProperty("alarmAction", 1);
            alarms.put(str(a, "id"), a);
        } else {
            a.addProperty("alarmAction", 2);
        }
        a.addProperty("guardedId", guarded);
        if (b.has("name") || !a.has("name")) a.addProperty("name", str(b, "name"));
        if (b.has("memo") || !a.has("memo")) a.addProperty("memo", str(b, "memo"));
        if (b.has("alarmType") || !a.has("alarmType")) a.addProperty("alarmType", integer(b, "alarmType"));
        if (b.has("date") || !a.has("date")) a.addProperty("date", lng(b, "date"));
        if (b.has("repeats") || !a.has("repeats")) {
            Set<Integer> days = new LinkedHashSet<>();
            for (JsonElement e : array(b, "repeats")) {
                Integer d = num(e) == null ? null : num(e).intValue();
                if (d != null && d >= 0 && d <= 6) days.add(d);
            }
            a.add("repeats", GSON.toJsonTree(days));
        }
        if (b.has("pills") || !a.has("pills")) {
            JsonArray pills = new JsonArray();
            for (JsonElement e : array(b, "pills")) {
                if (!e.isJsonObject()) continue;
                JsonObject p = new JsonObject();
                p.addProperty("name", str(e.getAsJsonObject(), "name"));
                p.addProperty("dose", str(e.getAsJsonObject(), "dose"));
                p.addProperty("pillType", integer(e.getAsJsonObject(), "pillType"));
                pills.add(p);
            }
            a.add("pills", pills);
        }
        return str(a, "id");
    }

    private JsonObject listAlarms(String contactId, String userId) {
        JsonArray items = new JsonArray();
        for (JsonObject a : alarms.values()) {
            boolean hit = contactId != null && !contactId.isEmpty()
                    ? contactId.equals(str(a, "guardedId"))
                    : userId != null && (userId.equals(str(a, "guardedId")) || userId.equals(str(a, "guarderId")));
            if (hit) items.add(view(a, userId));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    /** The reminder as the app reads it, seen by userId (null: as its guarded person). */
    private JsonObject view(JsonObject a, String userId) {
        JsonObject v = a.deepCopy();
        String guarded = str(a, "guardedId");
        v.addProperty("selfType", userId == null || userId.equals(guarded) ? 0 : 1);
        JsonObject guarder = users.get(str(a, "guarderId"));
        if (guarder != null) v.add("guarderName", guarder.get("nickname"));
        if (!v.has("next")) v.addProperty("next", next(a, now()));
        return v;
    }

    /** The next due time >= now: date itself without repeats, else date's time of day on a repeat day. */
    static long next(JsonObject a, long now) {
        long date = a.get("date").isJsonNull() ? 0 : a.get("date").getAsLong();
        Set<Integer> days = new LinkedHashSet<>();
        for (JsonElement e : a.getAsJsonArray("repeats")) days.add(e.getAsInt());
        if (days.isEmpty()) return date;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(date * 1000);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now * 1000);
        c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, time.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (days.contains(c.get(Calendar.DAY_OF_WEEK) - 1) && c.getTimeInMillis() / 1000 >= now) {
                return c.getTimeInMillis() / 1000;
            }
        }
        return date;
    }

    private Object alarmOp(JsonObject a, String op) {
        int status = a.get("alarmStatus").getAsInt();
        switch (op) {
            case "ahead":
                status = status == 1 ? 0 : 1;
                a.addProperty("alarmStatus", status);
                if (status == 1) log(a);
                return status;
            case "ignore":
                status = status == 2 ? 0 : 2;
                a.addProperty("alarmStatus", status);
                if (status == 2) log(a);
                return status;
            case "switch":
                boolean off = !a.get("disabled").getAsBoolean();
                a.addProperty("disabled", off);
                return off;
            case "delay":
                a.addProperty("date", a.get("date").getAsLong() + 600);
                if (a.get("alarmAction").getAsInt() == 0) a.addProperty("alarmAction", 2);
                log(a);
                return true;
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private JsonObject deleteAlarm(JsonObject a) {
        a.addProperty("alarmAction", 3);
        return new JsonObject();
    }

    private boolean calendarCallback(JsonObject b) {
        for (JsonElement e : array(b, "actions")) {
            if (!e.isJsonObject()) continue;
            JsonObject a = alarms.get(str(e.getAsJsonObject(), "id"));
            if (a == null) continue;
            if (a.get("alarmAction").getAsInt() == 3) alarms.remove(str(a, "id"));
            else a.addProperty("alarmAction", 0);
        }
        return true;
    }

    // ---- alarm log ----

    /** Keeps a snapshot of the reminder after an action, dated at the action time. */
    private void log(JsonObject a) {
        JsonObject s = a.deepCopy();
        s.addProperty("alarmId", str(a, "id"));
        s.addProperty("date", now());
        s.addProperty("next", now());
        JsonObject guarder = users.get(str(a, "guarderId"));
        s.add("guarderName", guarder == null ? JsonNull.INSTANCE : guarder.get("nickname"));
        s.addProperty("seq", nextLogSeq++);
        logs.add(s);
    }

    /** One page, newest first; index is the seq of the last entry shown (empty: from the newest). */
    private JsonObject logPage(String index, String userId) {
        long before = index == null || index.trim().isEmpty() ? Long.MAX_VALUE : parseIndex(index);
        JsonArray list = new JsonArray();
        boolean hasNext = false;
        long last = before;
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject s = logs.get(i);
            long seq = s.get("seq").getAsLong();
            if (seq >= before || userId == null
                    || !(userId.equals(str(s, "guarderId")) || userId.equals(str(s, "guardedId")))) continue;
            if (list.size() == PAGE) { hasNext = true; break; }
            JsonObject v = view(s, userId);
            v.remove("seq");
            list.add(v);
            last = seq;
        }
        JsonObject data = new JsonObject();
        data.addProperty("index", last == Long.MAX_VALUE ? "" : String.valueOf(last));
        data.addProperty("hasNext", hasNext);
        data.add("list", list);
        return data;
    }

    private static long parseIndex(String index) {
        try { return Long.parseLong(index.trim()); } catch (NumberFormatException e) { throw new Fail(400, "参数错误"); }
    }

    // ---- reports ----

    private JsonObject liveReport(String kind, String id) {
        JsonObject r = reports.get(id);
        if (r == null || !kind.equals(str(r, "kind"))) throw new Fail(404, "报告不存在");
        return r;
    }

    private String saveReport(String kind, String id, JsonObject b) {
        JsonObject r;
        if (id == null) {
            r = new JsonObject();
            r.addProperty("id", newId());
            r.addProperty("kind", kind);
            reports.put(str(r, "id"), r);
        } else {
            r = liveReport(kind, id);
        }
        String[] ints = kind.equals("bloodPressure") ? new String[]{"high", "low"} : new String[]{"rate", "bodyState"};
        for (String k : ints) if (b.has(k) || !r.has(k)) r.addProperty(k, integer(b, k));
        if (b.has("createAt") || !r.has("createAt")) r.addProperty("createAt", lng(b, "createAt"));
        if (b.has("userId") || !r.has("userId")) r.addProperty("userId", str(b, "userId"));
        if (b.has("alarmId") || !r.has("alarmId")) r.addProperty("alarmId", str(b, "alarmId"));
        return str(r, "id");
    }

    private static JsonObject viewReport(JsonObject r) {
        JsonObject v = r.deepCopy();
        v.remove("kind");
        return v;
    }

    // ---- small helpers ----

    private String newId() { return String.valueOf(nextId++); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static JsonObject copy(JsonObject o) { return o == null ? null : o.deepCopy(); }

    private static JsonArray array(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A number sent as int, double (Gson's default for maps) or numeric string; null otherwise. */
    private static BigDecimal num(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return null;
        try { return new BigDecimal(p.getAsString().trim()); } catch (NumberFormatException x) { return null; }
    }

    private static Integer integer(JsonObject o, String k) {
        BigDecimal n = num(o.get(k));
        return n == null ? null : n.intValue();
    }

    private static Long lng(JsonObject o, String k) {
        BigDecimal n = num(o.get(k));
        return n == null ? null : n.longValue();
    }
}
