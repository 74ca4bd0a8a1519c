// Stand-in for the app's REST server: accounts, bearer tokens, device binding, favourites,
// play-time info and the video, script and expression contents read from the class-path
// resource stubserver/data.json. All state is kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class StubServer {
    private static final String CLIENT_AUTH = "Basic "
            + Base64.getEncoder().encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(StandardCharsets.UTF_8));
    private static final List<String> STATES = Arrays.asList("initial", "assigned", "confirmed", "released");
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final long DEFAULT_PLAY_SEC = 300;
    private static final String VIDEOS = "ccontents", SCRIPTS = "cscontents", EXPRESSIONS = "cexpressions";

    /** A favourite of one account: the whole item marked by itself (mark) and its sub-items (args). */
    private static class Fav {
        boolean mark;
        List<Integer> args = new ArrayList<>();
    }

    /** Ends a request with this HTTP status. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static class Req {
        String method;
        String key;
        List<String> path = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        String body;
        String auth;
        String user;

        String q(String name) {
            return query.get(name);
        }

        Boolean bool(String name) {
            String v = query.get(name);
            return v == null ? null : Boolean.valueOf(v);
        }

        int integer(String name, int def) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Status(400);
            }
        }
    }

    private final JsonObject data;
    /** Items by kind ("ccontents", "cscontents", "cexpressions"), then by id, in data order. */
    private final Map<String, Map<String, JsonObject>> items = new HashMap<>();
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Long> timeLeft = new HashMap<>();
    /** Favourites by account, then kind, then item id; the last changed is last. */
    private final Map<String, Map<String, LinkedHashMap<String, Fav>>> favs = new HashMap<>();
    /** Contents an account put on its home banner, by position. */
    private final Map<String, TreeMap<Integer, String>> homeMain = new HashMap<>();
    private final Set<String> clipless = new HashSet<>();
    private int version = 1;
    private int favLimit = 100;
    private String todayDateTime;
    private HttpServer server;

    public StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json");
        if (in == null) {
            throw new IllegalStateException("stubserver/data.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        items.put(VIDEOS, index(data.getAsJsonArray("contents")));
        items.put(SCRIPTS, index(data.getAsJsonArray("scriptContents")));
        items.put(EXPRESSIONS, index(data.getAsJsonArray("expressionGroups")));
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            accounts.put(str(e.getAsJsonObject(), "userId"), e.getAsJsonObject().deepCopy());
        }
        // A script made from a video carries that video; links to a subtitle line carry the
        // video's thumbnails and free flag.
        for (JsonObject s : items.get(SCRIPTS).values()) {
            JsonObject video = items.get(VIDEOS).get(str(s, "contentId"));
            if (video != null) {
                s.getAsJsonObject("script").add("content", strip(video, "state", "error"));
            }
            s.remove("contentId");
        }
        fillLinks(data);
    }

    private static Map<String, JsonObject> index(JsonArray array) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : array) {
            map.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        return map;
    }

    private void fillLinks(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) fillLinks(c);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            JsonObject video = items.get(VIDEOS).get(str(o, "contentId"));
            if (video != null && o.has("subtitleIndex")) {
                o.add("thumbnails", video.get("thumbnails").deepCopy());
                o.addProperty("free", video.get("free").getAsBoolean());
            }
            for (Map.Entry<String, JsonElement> c : o.entrySet()) fillLinks(c.getValue());
        }
    }

    // ---- public API for tests ----

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The version sys/version answers; above 1 makes the app ask for an update. */
    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /** How many favourites an account may keep per kind, and sub-items per favourite. */
    public synchronized void setFavLimit(int max) {
        this.favLimit = max;
    }

    public synchronized void setLevel(String userId, int level) {
        account(userId).addProperty("level", level);
    }

    /** ISO-8601 time, or null for none (expired). */
    public synchronized void setExpireTime(String userId, String expireTime) {
        if (expireTime == null) {
            account(userId).remove("expireTime");
        } else {
            account(userId).addProperty("expireTime", expireTime);
        }
    }

    /** Binds the account to a device, e.g. another one, so the app's device check fails. */
    public synchronized void bindDevice(String userId, String devId) {
        devices.put(userId, devId);
    }

    /** Makes every issued token unknown, so the next call answers 401. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    /** The dateTime the app sent with its last cexpressions/today call. */
    public synchronized String todayDateTime() {
        return todayDateTime;
    }

    /** Adds count copies of the first video, older than all others, so lists run to further pages. */
    public synchronized void addVideos(int count) {
        JsonObject first = items.get(VIDEOS).values().iterator().next();
        for (int i = 0; i < count; i++) {
            JsonObject c = first.deepCopy();
            c.addProperty("id", "extra-" + i);
            c.addProperty("title", "Extra video " + i);
            c.addProperty("createdAt", ISO.format(Instant.parse("2000-01-01T00:00:00Z").minusSeconds(i)));
            items.get(VIDEOS).put("extra-" + i, c);
        }
    }

    /** The stored video, for a test to change what the server sends for it. */
    public synchronized JsonObject video(String id) {
        return items.get(VIDEOS).get(id);
    }

    /** Sends this video with "VideoClips": null, as for a video whose clips are not ready. */
    public synchronized void sendWithoutClips(String id) {
        clipless.add(id);
    }

    /** Appends a home section of this type with the newest videos of these tags (null: any). */
    public synchronized void addHomeSection(String type, String title, String tags) {
        JsonObject s = new JsonObject();
        s.addProperty("type", type);
        s.addProperty("title", title);
        s.addProperty("tags", tags);
        data.getAsJsonArray("home").add(s);
    }

    private JsonObject account(String userId) {
        JsonObject a = accounts.get(userId);
        if (a == null) {
            throw new IllegalArgumentException("no account " + userId);
        }
        return a;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement answer;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) r.path.add(decode(s));
            }
            r.key = r.method + " " + String.join("/", r.path);
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                answer = route(r);
            }
        } catch (Status s) {
            code = s.code;
            answer = result(reason(code));
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = result(reason(code));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return "Internal Server Error";
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private JsonElement route(Req r) {
        switch (r.key) {
            case "GET sys/version": {
                JsonObject o = new JsonObject();
                o.addProperty("version", version);
                return o;
            }
            case "POST auth":
                return authenticate(r);
            case "POST accounts/add":
                return register(r.json());
        }
        if (r.method.equals("GET") && r.path.size() == 3 && r.key.startsWith("GET accounts/check/")) {
            if (accounts.containsKey(r.path.get(2))) throw new Status(409);
            return result("ok");
        }

        String token = r.auth != null && r.auth.startsWith("Bearer ") ? r.auth.substring(7) : null;
        r.user = token == null ? null : tokens.get(token);
        if (r.user == null || !accounts.containsKey(r.user)) throw new Status(401);

        switch (r.key) {
            case "GET auth/me":
                return publicAccount(r.user);
            case "GET accounts/favCounts": {
                JsonObject o = new JsonObject();
                for (String kind : Arrays.asList(VIDEOS, SCRIPTS, EXPRESSIONS)) {
                    o.addProperty(kind, favsOf(r.user, kind).size());
                }
                return o;
            }
            case "POST accounts/checkExpireTime": {
                JsonObject o = new JsonObject();
                if (accounts.get(r.user).has("expireTime")) o.add("expireTime", accounts.get(r.user).get("expireTime"));
                return o;
            }
            case "POST accounts/checkDevice": {
                JsonObject body = r.json();
                String devId = str(body, "devId");
                if (devId == null) return result("invalid");
                if (body.has("update") && body.get("update").getAsBoolean()) {
                    devices.put(r.user, devId);
                    return result("ok");
                }
                return result(devId.equals(devices.get(r.user)) ? "ok" : "multi");
            }
            case "POST accounts/putHomeMain": {
                JsonObject body = r.json();
                String id = str(body, "id");
                if (!items.get(VIDEOS).containsKey(id)) throw new Status(404);
                int index = body.has("index") ? body.get("index").getAsInt() : 0;
                if (index < 0) return result("invalid");
                homeMain.computeIfAbsent(r.user, u -> new TreeMap<>()).put(index, id);
                return result("ok");
            }
            case "PUT accounts/timeinfo":
                timeLeft.put(r.user, DEFAULT_PLAY_SEC);
                return timeInfo(r.user);
            case "POST accounts/timeinfo": {
                JsonObject body = r.json();
                if (body.has("sec")) timeLeft.put(r.user, Math.max(0, body.get("sec").getAsLong()));
                return timeInfo(r.user);
            }
            case "GET accounts/timeinfo":
                return timeInfo(r.user);
            case "DELETE accounts/fav":
                favs.remove(r.user);
                return result("ok");
            case "DELETE accounts/leave":
                removeAccount(r.user);
                return result("ok");
            case "GET ccontents/categories":
                return data.get("categories").deepCopy();
            case "GET ccontents/home":
                return home(r);
            case "GET ccontents/list":
                return videoList(r);
            case "GET cscontents/list":
                return scriptList(r);
            case "GET cexpressions/list":
                return groupList(r);
            case "POST ccontents/fav":
                return fav(r, VIDEOS);
            case "POST cscontents/fav":
                return fav(r, SCRIPTS);
            case "POST cexpressions/fav":
                return fav(r, EXPRESSIONS);
            case "POST ccontents/free":
            case "POST cscontents/free":
                r.json();
                return result("ok");
            case "POST ccontents/error":
            case "POST cscontents/error": {
                JsonObject body = r.json();
                JsonObject item = items.get(r.path.get(0)).get(str(body, "contentId"));
                if (item == null) throw new Status(404);
                if (body.has("resultFlag") && body.get("resultFlag").getAsBoolean()) item.addProperty("error", true);
                return result("ok");
            }
            case "POST ccontents/changeState": {
                if (accounts.get(r.user).get("level").getAsInt() < 9) throw new Status(403);
                JsonObject body = r.json();
                JsonObject item = items.get(VIDEOS).get(str(body, "contentId"));
                if (item == null) throw new Status(404);
                if (!STATES.contains(str(body, "state"))) return result("invalid");
                item.addProperty("state", str(body, "state"));
                return result("ok");
            }
            case "GET cscontents/categories": {
                Set<String> set = new LinkedHashSet<>();
                for (JsonObject s : items.get(SCRIPTS).values()) set.add(str(s, "category"));
                return strings(set);
            }
            case "GET cscontents/subcategories": {
                // The app sends the category in the locale parameter.
                String category = r.q("locale");
                boolean known = false;
                for (JsonObject s : items.get(SCRIPTS).values()) known |= str(s, "category").equals(category);
                Set<String> set = new LinkedHashSet<>();
                for (JsonObject s : items.get(SCRIPTS).values()) {
                    if (!known || str(s, "category").equals(category)) set.add(str(s, "subCategory"));
                }
                return strings(set);
            }
            case "GET cexpressions/categories": {
                Set<String> set = new TreeSet<>();
                for (JsonObject g : items.get(EXPRESSIONS).values()) {
                    if (r.q("type") == null || r.q("type").equals(str(g, "type"))) set.add(str(g, "indexChar"));
                }
                return strings(set);
            }
            case "GET cexpressions/today":
                todayDateTime = r.q("dateTime");
                return today(todayDateTime);
            case "GET cinfo/search_source":
                return data.get("searchSource").deepCopy();
        }

        if (r.path.size() == 2 && r.method.equals("GET") && items.containsKey(r.path.get(0))) {
            String kind = r.path.get(0);
            JsonObject item = items.get(kind).get(r.path.get(1));
            if (item == null) throw new Status(404);
            return out(kind, item, r.user);
        }
        throw new Status(404);
    }

    // ---- accounts ----

    private JsonElement authenticate(Req r) {
        if (!CLIENT_AUTH.equals(r.auth)) throw new Status(401);
        Map<String, String> form = new HashMap<>();
        parseForm(r.body, form);
        JsonObject a = accounts.get(form.get("username"));
        if (!"password".equals(form.get("grant_type")) || a == null
                || !str(a, "userPass").equals(form.get("password"))) {
            throw new Status(400);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(a, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 3600);
        return o;
    }

    private JsonElement register(JsonObject body) {
        String id = str(body, "userId");
        String pass = str(body, "userPass");
        if (id == null || id.isEmpty() || pass == null || pass.isEmpty()) return result("invalid");
        if (accounts.containsKey(id)) return result("exist");
        // Level and expiry are the server's to give, never the client's.
        JsonObject a = strip(body, "level", "expireTime", "createdAt");
        a.addProperty("level", 0);
        a.addProperty("createdAt", ISO.format(Instant.now()));
        accounts.put(id, a);
        return result("ok");
    }

    private JsonObject publicAccount(String userId) {
        return strip(accounts.get(userId), "userPass");
    }

    private void removeAccount(String userId) {
        accounts.remove(userId);
        tokens.values().removeIf(userId::equals);
        devices.remove(userId);
        timeLeft.remove(userId);
        favs.remove(userId);
        homeMain.remove(userId);
    }

    private JsonObject timeInfo(String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("sec", timeLeft.getOrDefault(userId, DEFAULT_PLAY_SEC));
        o.addProperty("defaultPlayTimeSec", DEFAULT_PLAY_SEC);
        return o;
    }

    // ---- favourites ----

    private LinkedHashMap<String, Fav> favsOf(String userId, String kind) {
        return favs.computeIfAbsent(userId, u -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /**
     * Without args the request marks or unmarks the whole item (unmarking drops its sub-items).
     * With args they replace the sub-items. An item counts as a favourite while it is marked or
     * has sub-items.
     */
    private JsonElement fav(Req r, String kind) {
        JsonObject body = r.json();
        String id = str(body, "id");
        if (!items.get(kind).containsKey(id)) throw new Status(404);
        LinkedHashMap<String, Fav> map = favsOf(r.user, kind);
        Fav old = map.get(id);
        boolean fav = body.has("fav") && body.get("fav").getAsBoolean();
        Fav now = new Fav();
        if (body.has("args") && body.get("args").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("args")) {
                if (!now.args.contains(e.getAsInt())) now.args.add(e.getAsInt());
            }
            now.mark = old != null && old.mark;
        } else {
            now.mark = fav;
            if (fav && old != null) now.args = old.args;
        }
        boolean keep = now.mark || !now.args.isEmpty();
        if ((keep && old == null && map.size() >= favLimit) || now.args.size() > favLimit) {
            JsonObject o = favInfo(old);
            o.addProperty("max", true);
            return o;
        }
        map.remove(id);
        if (keep) map.put(id, now);
        return favInfo(keep ? now : null);
    }

    private static JsonObject favInfo(Fav f) {
        JsonObject o = new JsonObject();
        o.addProperty("mark", f != null && (f.mark || !f.args.isEmpty()));
        JsonArray args = new JsonArray();
        if (f != null) for (int a : f.args) args.add(a);
        o.add("args", args);
        o.addProperty("max", false);
        return o;
    }

    // ---- contents ----

    /** The item as the app gets it: no server-only keys, with the account's favourite info. */
    private JsonObject out(String kind, JsonObject item, String userId) {
        JsonObject o = strip(item, "state", "error", "category", "type");
        o.add("favInfo", favInfo(favsOf(userId, kind).get(str(item, "id"))));
        if (clipless.contains(str(item, "id"))) o.add("VideoClips", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject page(List<JsonObject> rows, Req r) {
        int offset = Math.max(0, r.integer("offset", 0));
        int limit = Math.max(0, r.integer("limit", 20));
        JsonArray array = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) array.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.add("rows", array);
        return o;
    }

    private List<JsonObject> videos(String userId, String keyword, String langs, String tags, Boolean free,
                                    String orderBy, boolean favOnly, String state, Boolean error) {
        Map<String, Fav> mine = favsOf(userId, VIDEOS);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : items.get(VIDEOS).values()) {
            JsonObject clip = c.getAsJsonArray("VideoClips").get(0).getAsJsonObject();
            if ((favOnly || "mylatest".equals(orderBy)) && !mine.containsKey(str(c, "id"))) continue;
            if (keyword != null && !contains(str(c, "title"), keyword) && !contains(str(c, "tags"), keyword)) continue;
            if (langs != null && !split(str(clip, "langs")).containsAll(split(langs))) continue;
            if (tags != null && Collections.disjoint(split(tags), split(str(c, "tags")))) continue;
            if (free != null && free != c.get("free").getAsBoolean()) continue;
            if (state != null && !split(state).contains(str(c, "state").toLowerCase())) continue;
            if (error != null && error != (c.has("error") && c.get("error").getAsBoolean())) continue;
            list.add(c);
        }
        if ("mylatest".equals(orderBy)) {
            List<String> order = new ArrayList<>(mine.keySet());
            list.sort(Comparator.comparingInt(c -> -order.indexOf(str(c, "id"))));
        } else if ("popular".equals(orderBy)) {
            list.sort(Comparator.comparingInt(c -> -c.get("favorite").getAsInt()));
        } else if ("wordCount".equals(orderBy)) {
            list.sort(Comparator.comparingInt(StubServer::wordCount));
        } else if ("price".equals(orderBy)) {
            list.sort(Comparator.comparing(c -> !c.get("free").getAsBoolean()));
        } else {
            list.sort(Comparator.comparing((JsonObject c) -> str(c, "createdAt")).reversed());
        }
        return list;
    }

    private static int wordCount(JsonObject content) {
        int words = 0;
        JsonObject clip = content.getAsJsonArray("VideoClips").get(0).getAsJsonObject();
        for (JsonElement sub : clip.getAsJsonArray("SubTitles")) {
            if (!"en_US".equals(str(sub.getAsJsonObject(), "locale"))) continue;
            for (JsonElement line : sub.getAsJsonObject().getAsJsonArray("lines")) {
                words += str(line.getAsJsonObject(), "text").trim().split("\\s+").length;
            }
        }
        return words;
    }

    private JsonElement videoList(Req r) {
        boolean favOnly = Boolean.TRUE.equals(r.bool("includeFav"));
        List<JsonObject> list = videos(r.user, r.q("search_keyword"), r.q("search_langs"), r.q("search_tags"),
                r.bool("free"), r.q("orderBy"), favOnly, r.q("state"), r.bool("error"));
        if (Boolean.TRUE.equals(r.bool("orderReverse"))) Collections.reverse(list);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : list) {
            JsonObject o = out(VIDEOS, c, r.user);
            String locales = r.q("subtitle_locales");
            if (locales != null) {
                // Only the subtitles of the asked locales.
                for (JsonElement clip : o.getAsJsonArray("VideoClips")) {
                    JsonArray subs = clip.getAsJsonObject().getAsJsonArray("SubTitles");
                    for (int i = subs.size() - 1; i >= 0; i--) {
                        String locale = str(subs.get(i).getAsJsonObject(), "locale");
                        if (!split(locales).contains(locale.toLowerCase())) subs.remove(i);
                    }
                }
            }
            rows.add(o);
        }
        return page(rows, r);
    }

    private JsonElement home(Req r) {
        JsonArray sections = new JsonArray();
        boolean pinned = false;
        for (JsonElement e : data.getAsJsonArray("home")) {
            JsonObject def = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            for (String k : Arrays.asList("type", "title", "tags", "order")) {
                if (def.has(k)) s.add(k, def.get(k));
            }
            if ("Category".equals(str(def, "type"))) {
                s.add("categories", data.get("categories").deepCopy());
            } else {
                List<JsonObject> list = videos(r.user, null, r.q("langs"), str(def, "tags"), null, str(def, "order"),
                        false, r.q("state"), r.bool("error"));
                list = new ArrayList<>(list.subList(0, Math.min(list.size(), def.has("limit") ? def.get("limit").getAsInt() : 10)));
                if (!pinned && "L".equals(str(def, "type")) && homeMain.containsKey(r.user)) {
                    // The account's own picks go into the first banner at their positions.
                    pinned = true;
                    for (Map.Entry<Integer, String> pin : homeMain.get(r.user).entrySet()) {
                        JsonObject c = items.get(VIDEOS).get(pin.getValue());
                        list.remove(c);
                        list.add(Math.min(pin.getKey(), list.size()), c);
                    }
                }
                JsonArray rows = new JsonArray();
                for (JsonObject c : list) rows.add(out(VIDEOS, c, r.user));
                JsonObject contents = new JsonObject();
                contents.add("rows", rows);
                s.add("contents", contents);
            }
            sections.add(s);
        }
        return sections;
    }

    private JsonElement scriptList(Req r) {
        boolean favOnly = Boolean.TRUE.equals(r.bool("includeFav"));
        Map<String, Fav> mine = favsOf(r.user, SCRIPTS);
        String keyword = r.q("search_keyword"), tags = r.q("search_tags"), category = r.q("category");
        Boolean free = r.bool("free");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : items.get(SCRIPTS).values()) {
            if (favOnly && !mine.containsKey(str(s, "id"))) continue;
            if (keyword != null && !contains(str(s, "title"), keyword)) continue;
            if (category != null && !category.equals(str(s, "category"))) continue;
            if (free != null && free != s.get("free").getAsBoolean()) continue;
            if (tags != null) {
                Set<String> own = new LinkedHashSet<>(Collections.singleton(str(s, "subCategory")));
                JsonObject video = s.getAsJsonObject("script").getAsJsonObject("content");
                if (video != null) own.addAll(split(str(video, "tags")));
                if (Collections.disjoint(split(tags), own)) continue;
            }
            list.add(s);
        }
        // Data order is newest first.
        if ("popular".equals(r.q("orderBy"))) list.sort(Comparator.comparingInt(s -> -s.get("hit").getAsInt()));
        if (Boolean.TRUE.equals(r.bool("orderReverse"))) Collections.reverse(list);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : list) rows.add(out(SCRIPTS, s, r.user));
        return page(rows, r);
    }

    private JsonElement groupList(Req r) {
        boolean favOnly = Boolean.TRUE.equals(r.bool("includeFav"));
        Map<String, Fav> mine = favsOf(r.user, EXPRESSIONS);
        String type = r.q("type"), category = r.q("category"), keyword = r.q("search_keyword");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : items.get(EXPRESSIONS).values()) {
            if (favOnly && !mine.containsKey(str(g, "id"))) continue;
            if (type != null && !type.equals(str(g, "type"))) continue;
            if (category != null && !category.equalsIgnoreCase(str(g, "indexChar"))) continue;
            if (keyword != null) {
                boolean found = contains(str(g, "title"), keyword);
                for (JsonElement e : g.getAsJsonArray("data")) found |= contains(str(e.getAsJsonObject(), "title"), keyword);
                if (!found) continue;
            }
            list.add(g);
        }
        list.sort(Comparator.comparing((JsonObject g) -> str(g, "indexChar")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : list) rows.add(out(EXPRESSIONS, g, r.user));
        return page(rows, r);
    }

    /** One expression a day, taken in turn from all groups; dateTime starts with yyyy-MM-dd. */
    private JsonElement today(String dateTime) {
        LocalDate day;
        try {
            day = LocalDate.parse(dateTime.substring(0, 10));
        } catch (RuntimeException e) {
            day = LocalDate.now(ZoneOffset.UTC);
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : items.get(EXPRESSIONS).values()) {
            for (JsonElement e : g.getAsJsonArray("data")) all.add(e.getAsJsonObject());
        }
        return all.get((int) Math.floorMod(day.toEpochDay(), (long) all.size())).deepCopy();
    }

    // ---- helpers ----

    private static JsonObject result(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return o;
    }

    private static JsonArray strings(Set<String> set) {
        JsonArray a = new JsonArray();
        for (String s : set) a.add(s);
        return a;
    }

    private static JsonObject strip(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim().toLowerCase());
        }
        return out;
    }
}
