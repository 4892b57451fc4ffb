// STAND-IN for the app's server: NOT the real server, which is not to be had.
// A small in-memory HTTP server (com.sun.net.httpserver, 127.0.0.1, a free port) that answers the
// users/, suggestion/ and equipControl/ paths the app calls (UrlVO), each JSON reply
// {"success":1,"data":...} or {"success":0,"code":...} with the codes ErrorReport knows, the
// session in the JSESSIONID cookie. Its state is seeded from server/seed.json (on the classpath) and
// lives only as long as the instance. Tests and the local start run it in-process and point the app
// at it with UrlVO.Host_Url = server.url().
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final DateTimeFormatter WALL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter END_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One session, keyed by its JSESSIONID. */
    private static final class Session {
        final String id;
        Integer userId;
        String picCode;
        String smsCode, smsMobile, smsGoal;
        String verifiedGoal, verifiedMobile;
        Session(String id) { this.id = id; }
    }

    /** A refusal with one of the contract's codes. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code) { super(code, null, false, false); this.code = code; }
    }

    /** What goes back: status, content type, body (null for none), and a session id to set. */
    private static final class Reply {
        int status = 200;
        String type = JSON_TYPE;
        byte[] body;
        String cookie;
    }

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;

    private final List<JSONObject> users = new ArrayList<>();
    /** equipment_id -> record; an owned record also holds "owner" (the user id), never sent out. */
    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    private final Map<String, JSONArray> sensorReadings = new HashMap<>();
    private final Map<String, JSONArray> cityReadings = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final List<JSONObject> suggestions = new ArrayList<>();
    private int nextImageId = 1;
    private volatile int version;
    private volatile String lastPicCode;
    private volatile String lastSmsCode;

    // ---------------------------------------------------------------- public API

    /** Loads the seed and starts on 127.0.0.1 at a free port. */
    public static StubServer start() throws IOException {
        JSONObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) throw new IOException("server/seed.json is not on the classpath");
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("server/seed.json is not valid JSON", e);
        }
        return new StubServer(seed);
    }

    /** "http://127.0.0.1:<port>/" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last 4-digit picture code issued (what a person reads off the picture). */
    public String lastPicCode() { return lastPicCode; }

    /** The last 6-digit SMS code issued (what a person reads off the phone). */
    public String lastSmsCode() { return lastSmsCode; }

    /** The newest app version that users/getVersion reports. */
    public void setVersion(int version) { this.version = version; }

    // ---------------------------------------------------------------- seed

    private StubServer(JSONObject seed) throws IOException {
        try {
            version = seed.getInt("version");
            JSONArray us = seed.getJSONArray("users");
            for (int i = 0; i < us.length(); i++) users.add(us.getJSONObject(i));
            JSONArray es = seed.getJSONArray("equips");
            for (int i = 0; i < es.length(); i++) {
                JSONObject r = es.getJSONObject(i);
                records.put(r.getString("equipment_id"), r);
            }
            JSONObject rd = seed.getJSONObject("readings");
            expand(rd, seed.getJSONArray("sensor_kinds"), seed.getJSONObject("sensor_step"),
                    seed.getJSONObject("sensor_base"), false, sensorReadings);
            expand(rd, seed.getJSONArray("city_kinds"), seed.getJSONObject("city_step"),
                    seed.getJSONObject("city_base"), true, cityReadings);
        } catch (JSONException e) {
            throw new IOException("server/seed.json lacks a value: " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Hourly readings, newest first: value(hour i) = base + step * wave[i] for every kind. */
    private static void expand(JSONObject rd, JSONArray kinds, JSONObject step, JSONObject bases,
                               boolean city, Map<String, JSONArray> into) throws JSONException {
        String first = rd.getString("first_hour");
        LocalDateTime t0 = LocalDateTime.parse(first.substring(0, 19));
        String zone = first.substring(19);
        JSONArray wave = rd.getJSONArray("wave");
        for (java.util.Iterator<String> it = bases.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject base = bases.getJSONObject(name);
            JSONArray out = new JSONArray();
            for (int h = wave.length() - 1; h >= 0; h--) {
                String date = t0.plusHours(h).format(WALL) + zone;
                for (int k = 0; k < kinds.length(); k++) {
                    String kind = kinds.getString(k);
                    BigDecimal v = new BigDecimal(base.getString(kind)).add(
                            new BigDecimal(step.getString(kind)).multiply(BigDecimal.valueOf(wave.getInt(h))));
                    JSONObject r = new JSONObject();
                    if (city) r.put("city", name);
                    r.put("data_type", kind);
                    r.put("value", number(v));
                    if (city) {
                        r.put("update_date", date);
                        r.put("input_date", date);
                    } else {
                        r.put("date", date);
                    }
                    out.put(r);
                }
            }
            into.put(name, out);
        }
    }

    private static Number number(BigDecimal v) {
        v = v.stripTrailingZeros();
        return v.scale() <= 0 ? (Number) v.longValueExact() : (Number) v.doubleValue();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            synchronized (lock) {
                try {
                    JSONObject body;
                    try {
                        body = parseBody(raw, contentType);
                    } catch (JSONException e) {
                        body = null; // unreadable: a call that needs a body then answers 999
                    }
                    reply = route(path, query, body, session(cookies));
                } catch (Fail f) {
                    reply = fail(f.code);
                } catch (Exception e) {
                    System.err.println("stub server: " + path + ": " + e);
                    reply = fail("999");
                }
            }
        } catch (Exception e) {
            reply = fail("999");
        }
        Headers h = ex.getResponseHeaders();
        if (reply.cookie != null) h.add("Set-Cookie", "JSESSIONID=" + reply.cookie + "; Path=/");
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            h.set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(String path, Map<String, String> q, JSONObject b, Session s) throws Exception {
        switch (path) {
            // ---- users/, no session needed
            case "users/requestAuPic": return requestAuPic(s);
            case "users/requestAuCode": return requestAuCode(s, b);
            case "users/checkAuCode": return checkAuCode(s, b);
            case "users/regist": return regist(s, b);
            case "users/forget": return forget(s, b);
            case "users/login": return login(s, b);
            case "users/getVersion": return ok(new JSONObject().put("version", version));
            case "users/readImage": return readImage(q.get("id"));
            // ---- users/, logged in
            case "users/getUserInfo": return ok(new JSONObject(me(s).toString()));
            case "users/updateUserInfo": return updateUserInfo(me(s), b);
            case "users/uploadImage": return uploadImage(me(s), b);
            case "users/updatePassword": return updatePassword(me(s), b);
            case "suggestion/send": return suggestion(me(s), b);
            // ---- equipControl/, logged in
            case "equipControl/readUserHas": return readUserHas(me(s), q.get("type"));
            case "equipControl/readEquipInfo": return readEquipInfo(me(s), b);
            case "equipControl/userBinding": return userBinding(me(s), b);
            case "equipControl/userUnBinding": return userUnBinding(me(s), b);
            case "equipControl/equipBinding": return equipBinding(me(s), b);
            case "equipControl/equipUnBinding": return equipUnBinding(me(s), b);
            case "equipControl/changePs": return changePs(me(s), b);
            case "equipControl/readSensorInfo/hours": return readSensorHours(me(s), b);
            case "equipControl/getEnv": return getEnv(me(s), q.get("city"));
            default: {
                Reply r = new Reply();
                r.status = 404;
                return r;
            }
        }
    }

    // ---------------------------------------------------------------- users/

    private Reply requestAuPic(Session s) {
        if (s == null) s = newSession();
        s.picCode = digits(4);
        lastPicCode = s.picCode;
        Reply r = new Reply();
        r.type = "image/png";
        r.body = picture(s.picCode);
        r.cookie = s.id;
        return r;
    }

    private Reply requestAuCode(Session s, JSONObject b) throws Fail, JSONException {
        if (s == null || s.picCode == null || !s.picCode.equals(str(b, "au_img_code").trim())) throw new Fail("A03");
        String mobile = str(b, "mobile").trim();
        String goal = str(b, "goal");
        if (mobile.isEmpty()) throw new Fail("C03");
        if ("regist".equals(goal)) {
            if (userByMobile(mobile) != null) throw new Fail("B01");
        } else if ("forget".equals(goal)) {
            if (userByMobile(mobile) == null) throw new Fail("C01");
        } else {
            throw new Fail("C03");
        }
        s.smsCode = digits(6);
        s.smsMobile = mobile;
        s.smsGoal = goal;
        s.verifiedGoal = null;
        s.verifiedMobile = null;
        lastSmsCode = s.smsCode;
        // No message reaches a phone. The code is only printed to standard output and kept for
        // lastSmsCode, so a test reads it from there.
        System.out.println("SMS to " + mobile + ": " + s.smsCode);
        return ok(new JSONObject());
    }

    private Reply checkAuCode(Session s, JSONObject b) throws Fail, JSONException {
        if (s == null || s.smsCode == null || !s.smsCode.equals(str(b, "au_code").trim())) throw new Fail("A03");
        s.verifiedGoal = s.smsGoal;
        s.verifiedMobile = s.smsMobile;
        return ok(new JSONObject());
    }

    private Reply regist(Session s, JSONObject b) throws Fail, JSONException {
        if (s == null || !"regist".equals(s.verifiedGoal)) throw new Fail("A03");
        String password = str(b, "upassword");
        if (password.isEmpty()) throw new Fail("C03");
        if (userByMobile(s.verifiedMobile) != null) throw new Fail("B01");
        int id = 1;
        for (JSONObject u : users) id = Math.max(id, u.getInt("id") + 1);
        JSONObject c = b.optJSONObject("city");
        JSONObject u = new JSONObject()
                .put("id", id)
                .put("mobile", s.verifiedMobile)
                .put("password", password)
                .put("true_name", str(b, "true_name"))
                .put("photo_id", "")
                .put("city", new JSONObject().put("province", c == null ? "" : str(c, "province"))
                        .put("city", c == null ? "" : str(c, "city")))
                .put("address", str(b, "address"));
        users.add(u);
        clearVerification(s);
        return ok(loginData(u));
    }

    private Reply forget(Session s, JSONObject b) throws Fail, JSONException {
        if (s == null || !"forget".equals(s.verifiedGoal)) throw new Fail("A03");
        String password = str(b, "upassword");
        if (password.isEmpty()) throw new Fail("C03");
        JSONObject u = userByMobile(s.verifiedMobile);
        if (u == null) throw new Fail("C01");
        u.put("password", password);
        clearVerification(s);
        return ok(new JSONObject());
    }

    private Reply login(Session s, JSONObject b) throws JSONException {
        if (s == null) s = newSession();
        JSONObject u = userByMobile(str(b, "uname").trim());
        Reply r;
        if (u == null || !u.getString("password").equals(str(b, "upassword"))) {
            r = fail("B02");
        } else {
            s.userId = u.getInt("id");
            r = ok(loginData(u));
        }
        r.cookie = s.id;
        return r;
    }

    private Reply readImage(String id) {
        byte[] img = null;
        try {
            img = images.get(Integer.valueOf(id == null ? "" : id.trim()));
        } catch (NumberFormatException ignored) {
        }
        Reply r = new Reply();
        if (img == null) {
            r.status = 404;
        } else {
            r.type = "image/jpeg";
            r.body = img;
        }
        return r;
    }

    private Reply updateUserInfo(JSONObject u, JSONObject b) throws JSONException {
        if (b.has("true_name")) u.put("true_name", str(b, "true_name"));
        JSONObject c = b.optJSONObject("city");
        if (c != null) u.put("city", new JSONObject().put("province", str(c, "province")).put("city", str(c, "city")));
        if (b.has("address")) u.put("address", str(b, "address"));
        return ok(new JSONObject());
    }

    private Reply uploadImage(JSONObject u, JSONObject b) throws Fail, JSONException {
        String text = str(b, "image");
        byte[] img = text.isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(text);
        if (img.length == 0) throw new Fail("C03");
        int id = nextImageId++;
        images.put(id, img);
        u.put("photo_id", String.valueOf(id));
        return ok(new JSONObject().put("photo_id", String.valueOf(id)));
    }

    private Reply updatePassword(JSONObject u, JSONObject b) throws Fail, JSONException {
        String next = str(b, "new_password");
        if (next.isEmpty()) throw new Fail("C03");
        if (!u.getString("password").equals(str(b, "upassword"))) throw new Fail("C02");
        u.put("password", next);
        return ok(new JSONObject());
    }

    private Reply suggestion(JSONObject u, JSONObject b) throws Fail, JSONException {
        String content = str(b, "content").trim();
        if (content.isEmpty()) throw new Fail("C03");
        suggestions.add(new JSONObject().put("user_id", u.getInt("id")).put("content", content)
                .put("date", OffsetDateTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)));
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- equipControl/

    private Reply readUserHas(JSONObject u, String type) throws Fail, JSONException {
        if (!"equip".equals(type) && !"sensor".equals(type)) throw new Fail("C03");
        int uid = u.getInt("id");
        JSONArray out = new JSONArray();
        for (JSONObject r : records.values()) {
            if (type.equals(r.getString("equipment_type")) && owner(r) == uid) out.put(view(r));
        }
        return ok(out);
    }

    private Reply readEquipInfo(JSONObject u, JSONObject b) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : ids(b.opt("equip_id"))) {
            JSONObject r = records.get(id);
            if (r != null) out.put(view(r));
        }
        return ok(out);
    }

    private Reply userBinding(JSONObject u, JSONObject b) throws Fail, JSONException {
        int uid = u.getInt("id");
        List<String> ids = ids(b.opt("equip_id"));
        if (ids.isEmpty()) throw new Fail("C03");
        for (String id : ids) {
            int owner = owner(record(id));
            if (owner == uid) throw new Fail("B04");
            if (owner != 0) throw new Fail("B03");
        }
        for (String id : ids) records.get(id).put("owner", uid);
        return ok(new JSONObject());
    }

    private Reply userUnBinding(JSONObject u, JSONObject b) throws Fail, JSONException {
        List<String> ids = ids(b.opt("equip_id"));
        if (ids.isEmpty()) throw new Fail("C03");
        for (String id : ids) {
            JSONObject r = owned(u, id);
            if (r.getJSONArray("_equipfk").length() > 0) throw new Fail("B05");
        }
        for (String id : ids) {
            JSONObject r = records.get(id);
            r.remove("owner");
            r.put("ps", "");
            if ("sensor".equals(r.getString("equipment_type"))) unbindEverywhere(id);
        }
        return ok(new JSONObject());
    }

    private Reply equipBinding(JSONObject u, JSONObject b) throws Fail, JSONException {
        String eid = one(b.opt("equip_id"));
        if (eid.isEmpty()) throw new Fail("C03");
        JSONObject equip = owned(u, eid);
        if (!"equip".equals(equip.getString("equipment_type"))) throw new Fail("999");
        List<String> ids = ids(b.opt("binding_equip_id"));
        if (ids.isEmpty()) throw new Fail("C03");
        for (String id : ids) {
            if (!"sensor".equals(owned(u, id).getString("equipment_type"))) throw new Fail("999");
        }
        for (String id : ids) {
            unbindEverywhere(id);
            equip.getJSONArray("_equipfk").put(id);
        }
        return ok(new JSONObject());
    }

    private Reply equipUnBinding(JSONObject u, JSONObject b) throws Fail, JSONException {
        String eid = one(b.opt("equip_id"));
        if (eid.isEmpty()) throw new Fail("C03");
        JSONObject equip = owned(u, eid);
        List<String> ids = ids(b.opt("binding_equip_id"));
        equip.put("_equipfk", without(equip.getJSONArray("_equipfk"), ids));
        return ok(new JSONObject());
    }

    private Reply changePs(JSONObject u, JSONObject b) throws Fail, JSONException {
        String id = one(b.opt("equip_id"));
        if (id.isEmpty() || !b.has("ps")) throw new Fail("C03");
        owned(u, id).put("ps", str(b, "ps"));
        return ok(new JSONObject());
    }

    private Reply readSensorHours(JSONObject u, JSONObject b) throws Fail, JSONException {
        String id = one(b.opt("equip_id"));
        String end = str(b, "end_date").trim();
        if (id.isEmpty() || end.isEmpty()) throw new Fail("C03");
        owned(u, id);
        LocalDateTime until;
        try {
            until = LocalDateTime.parse(end, END_DATE);
        } catch (RuntimeException e) {
            throw new Fail("C03");
        }
        JSONArray out = new JSONArray();
        JSONArray all = sensorReadings.get(id);
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (!LocalDateTime.parse(r.getString("date").substring(0, 19)).isAfter(until)) {
                out.put(new JSONObject(r.toString()));
            }
        }
        return ok(out);
    }

    private Reply getEnv(JSONObject u, String city) throws JSONException {
        JSONArray all = city == null ? null : cityReadings.get(city.trim());
        return ok(all == null ? new JSONArray() : new JSONArray(all.toString()));
    }

    // ---------------------------------------------------------------- state helpers

    private Session newSession() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder id = new StringBuilder();
        for (byte x : b) id.append(String.format("%02x", x));
        Session s = new Session(id.toString());
        sessions.put(s.id, s);
        return s;
    }

    /** The session named by JSESSIONID=<id> in any Cookie header (extra "; Path=/" tolerated). */
    private Session session(List<String> cookieHeaders) {
        if (cookieHeaders == null) return null;
        for (String header : cookieHeaders) {
            for (String part : header.split("[;,]")) {
                part = part.trim();
                if (part.startsWith("JSESSIONID=")) {
                    Session s = sessions.get(part.substring("JSESSIONID=".length()).trim());
                    if (s != null) return s;
                }
            }
        }
        return null;
    }

    private static void clearVerification(Session s) {
        s.smsCode = s.smsMobile = s.smsGoal = null;
        s.verifiedGoal = s.verifiedMobile = null;
    }

    /** The session's user, or A01. */
    private JSONObject me(Session s) throws Fail, JSONException {
        if (s == null || s.userId == null) throw new Fail("A01");
        for (JSONObject u : users) if (u.getInt("id") == s.userId) return u;
        throw new Fail("A01");
    }

    private JSONObject userByMobile(String mobile) throws JSONException {
        if (mobile == null) return null;
        for (JSONObject u : users) if (u.getString("mobile").equals(mobile)) return u;
        return null;
    }

    private static JSONObject loginData(JSONObject u) throws JSONException {
        return new JSONObject().put("id", u.getInt("id")).put("mobile", u.getString("mobile"))
                .put("true_name", u.optString("true_name", ""));
    }

    private JSONObject record(String id) throws Fail {
        JSONObject r = records.get(id);
        if (r == null) throw new Fail("C01");
        return r;
    }

    /** The record if it is the user's: C01 unknown, B03 not the user's. */
    private JSONObject owned(JSONObject u, String id) throws Fail, JSONException {
        JSONObject r = record(id);
        if (owner(r) != u.getInt("id")) throw new Fail("B03");
        return r;
    }

    private static int owner(JSONObject r) {
        return r.optInt("owner", 0);
    }

    /** The record as sent out: everything but its owner. */
    private static JSONObject view(JSONObject r) throws JSONException {
        JSONObject v = new JSONObject(r.toString());
        v.remove("owner");
        return v;
    }

    private void unbindEverywhere(String sensorId) throws JSONException {
        for (JSONObject r : records.values()) {
            JSONArray fk = r.getJSONArray("_equipfk");
            r.put("_equipfk", without(fk, List.of(sensorId)));
        }
    }

    private static JSONArray without(JSONArray fk, List<String> ids) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < fk.length(); i++) {
            String id = fk.optString(i);
            if (!ids.contains(id)) out.put(id);
        }
        return out;
    }

    // ---------------------------------------------------------------- request helpers

    private static JSONObject parseBody(byte[] raw, String contentType) throws JSONException {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JSONObject();
        boolean json = (contentType != null && contentType.toLowerCase().contains("json")) || text.startsWith("{");
        if (json) return new JSONObject(text);
        JSONObject b = new JSONObject();
        for (Map.Entry<String, String> e : parseForm(text).entrySet()) b.put(e.getKey(), e.getValue());
        return b;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    /** A value as text, "" when absent or null. */
    private static String str(JSONObject b, String key) {
        Object o = b.opt(key);
        return o == null || o == JSONObject.NULL ? "" : o.toString();
    }

    /** Ids given as a JSON array, as JSON array text, or as one id in plain text. */
    private static List<String> ids(Object o) throws JSONException {
        List<String> out = new ArrayList<>();
        if (o == null || o == JSONObject.NULL) return out;
        if (o instanceof String && ((String) o).trim().startsWith("[")) o = new JSONArray(((String) o).trim());
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) {
                Object x = a.opt(i);
                if (x != null && x != JSONObject.NULL && !x.toString().trim().isEmpty()) out.add(x.toString().trim());
            }
        } else if (!o.toString().trim().isEmpty()) {
            out.add(o.toString().trim());
        }
        return out;
    }

    private static String one(Object o) throws JSONException {
        List<String> ids = ids(o);
        return ids.isEmpty() ? "" : ids.get(0);
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    private static Reply ok(Object data) throws JSONException {
        return json(new JSONObject().put("success", 1).put("data", data));
    }

    private static Reply fail(String code) {
        try {
            return json(new JSONObject().put("success", 0).put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply json(JSONObject o) {
        Reply r = new Reply();
        r.body = o.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    // ---------------------------------------------------------------- the code picture

    /** 5x7 digit glyphs, one string of 7 rows of 5 pixels each. */
    private static final String[] GLYPHS = {
        "01110100011001110101110011000101110", // 0
        "00100011000010000100001000010001110", // 1
        "01110100010000100010001000100011111", // 2
        "11111000100010000010000011000101110", // 3
        "00010001100101010010111110001000010", // 4
        "11111100001111000001000011000101110", // 5
        "00110010001000011110100011000101110", // 6
        "11111000010001000100010000100001000", // 7
        "01110100011000101110100011000101110", // 8
        "01110100011000101111000010001001100", // 9
    };

    /** A 120x60 grey PNG showing the code, drawn with the 5x7 font at 4x. */
    private static byte[] picture(String code) {
        final int w = 120, h = 60, scale = 4, gw = 5 * scale, gap = 8;
        byte[] px = new byte[w * h];
        java.util.Arrays.fill(px, (byte) 235);
        for (int y = 0; y < h; y += 6) for (int x = (y / 6) % 2 * 3; x < w; x += 6) px[y * w + x] = (byte) 205;
        int left = (w - (code.length() * gw + (code.length() - 1) * gap)) / 2, top = (h - 7 * scale) / 2;
        for (int c = 0; c < code.length(); c++) {
            String g = GLYPHS[code.charAt(c) - '0'];
            int dy = (c % 2 == 0) ? -3 : 3; // a little up-and-down, as such pictures do
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (g.charAt(row * 5 + col) != '1') continue;
                    for (int y = 0; y < scale; y++) {
                        for (int x = 0; x < scale; x++) {
                            int py = top + dy + row * scale + y, pxl = left + c * (gw + gap) + col * scale + x;
                            px[py * w + pxl] = (byte) 40;
                        }
                    }
                }
            }
        }
        return png(w, h, px);
    }

    /** An 8-bit greyscale PNG. */
    private static byte[] png(int w, int h, byte[] grey) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            raw.write(grey, y * w, w);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8; // bit depth; colour type 0 (grey), compression, filter, interlace all 0
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(tail, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
