// Stands in for the app's backend (the server behind net/API.java, which can't be had). It serves
// every endpoint API.java calls under /server/api/v1, with content from /backend/data.json and
// users, tokens, results, progress, threads, notes and follows kept in memory. Billing stays
// unpaid: only a subclass that overrides charge() can make a purchase succeed.
package backend;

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

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * Each request goes through handle(), which finds a route by method and path, builds a Call and
 * wraps the handler's result as {"data":...} or an ApiError as {"error":...}. No executor is set
 * on the HttpServer, so requests run one at a time on its dispatcher thread, and that thread alone
 * changes the maps and counters below once the constructor has returned.
 */
public class BackendServer {

    /**
     * Every route and media path is relative to this: handle() strips it, and baseUrl ends with
     * it.
     */
    public static final String PREFIX = "/server/api/v1";
    /**
     * Items per page in page(); 23 items give the pages 0–9, 10–19 and 20–22.
     */
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An error answered as {"error":{"code":N,"message":"..."}}. */
    static class ApiError extends RuntimeException {
        /**
         * Goes into the error body only; handle() still sends these errors with HTTP status 200,
         * so clients must read error.code.
         */
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: query parameters, JSON body and the user its token header names. */
    static class Call {
        final Map<String, String> query;
        final JsonObject body;
        final String token;
        /**
         * Null when no token header was sent or the token is not in tokens (never issued or logged
         * out); me() turns that into 401, while handlers that read user directly treat the caller
         * as anonymous.
         */
        final User user;

        Call(Map<String, String> query, JsonObject body, String token, User user) {
            this.query = query;
            this.body = body;
            this.token = token;
            this.user = user;
        }

        /** A parameter from the query string or, failing that, from the body. */
        String str(String key) {
            // The query wins over the body, so a key in both takes the query value, even an empty
            // one.
            if (query.containsKey(key)) {
                return query.get(key);
            }
            JsonElement e = body.get(key);
            // Objects, arrays and JSON null give null; numbers and booleans come back as text, so
            // 5 gives "5".
            return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
        }

        String need(String key) {
            String v = str(key);
            // Blank counts as missing, and the value comes back trimmed, so " 7 " yields "7".
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(400, "Missing parameter " + key);
            }
            return v.trim();
        }

        int needInt(String key) {
            return toInt(need(key), key);
        }

        User me() {
            if (user == null) {
                throw new ApiError(401, "Login required");
            }
            return user;
        }
    }

    /** A discussion thread. */
    static class Post {
        final int id;
        final User author;
        final String content;
        final JsonArray tags;
        final String questionId;
        final int languageId;
        /**
         * Whole seconds since the epoch, taken when the post is built.
         */
        final long createdAt = now();
        final List<JsonObject> answers = new ArrayList<>();
        /**
         * User ids, so following twice has no further effect.
         */
        final Set<Integer> followers = new HashSet<>();

        Post(int id, User author, String content, JsonArray tags, String questionId, int languageId) {
            this.id = id;
            this.author = author;
            this.content = content;
            this.tags = tags;
            this.questionId = questionId;
            this.languageId = languageId;
        }
    }

    /** A user's note on a question. */
    static class Note {
        final String text;
        /**
         * A save replaces the whole Note, so this is the time of the latest save.
         */
        final long updatedAt = now();

        Note(String text) {
            this.text = text;
        }
    }

    private final HttpServer server;
    private final String baseUrl;
    /**
     * Keyed "METHOD path", e.g. "GET /thread"; filled once by addRoutes() before the server
     * starts.
     */
    private final Map<String, Function<Call, JsonElement>> routes = new HashMap<>();
    /**
     * Built once per server; every media URL of a given type returns the same bytes.
     */
    private final byte[] audio = silentMp3();
    private final byte[] png = image("png");
    private final byte[] jpg = image("jpg");

    // Content from the data file.
    private final JsonObject information;
    private final JsonArray chapters;
    private final Map<String, JsonObject> lessons;
    private final Map<String, JsonObject> questions;
    private final JsonArray typicalSets;
    private final JsonArray flashCardGroups;
    /**
     * Every set of every group by id, filled in the constructor; a repeated id keeps the later
     * set.
     */
    private final Map<String, JsonObject> flashCardSets = new HashMap<>();
    private final Map<String, JsonObject> grammar;
    private final Map<String, JsonObject> plans;

    // State.
    private final Map<String, User> accounts = new HashMap<>();
    /**
     * Each login adds a fresh token and keeps the user's older ones, so one user can hold many;
     * only /user/logout removes a token.
     */
    private final Map<String, User> tokens = new HashMap<>();
    /**
     * LinkedHashMap keeps creation order, which threads() reverses so that lists run newest first.
     */
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    /**
     * Tag name to id; ids run 1, 2, 3… in order of first use, and names are compared
     * case-sensitively.
     */
    private final Map<String, Integer> tagIds = new HashMap<>();
    /**
     * Entries "userId/postId", so a repeated report by the same user adds nothing.
     */
    private final Set<String> reports = new HashSet<>();
    /**
     * Per user id, keyed "practiceType/questionId"; insertion order is the order /user/history
     * returns, and /result re-inserts so the latest answer moves to the end.
     */
    private final Map<Integer, LinkedHashMap<String, JsonObject>> results = new HashMap<>();
    private final Map<Integer, LinkedHashMap<String, Note>> notes = new HashMap<>();
    /**
     * User id → chapter id → id of the lesson the user is on.
     */
    private final Map<Integer, Map<String, Integer>> subjectProgress = new HashMap<>();
    /**
     * User id → flash card set id → best progress sent, 0 to 100.
     */
    private final Map<Integer, Map<String, Double>> flashCardProgress = new HashMap<>();
    /**
     * Pre-incremented when used, so user, post and answer ids start at 1.
     */
    private int lastUserId;
    private int lastPostId;
    private int lastAnswerId;

    protected BackendServer(int port) throws IOException {
        // Bound to loopback only; with port 0 the system picks a free port, which getPort() and
        // baseUrl read back afterwards.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
        JsonObject data;
        // getResourceAsStream gives null when the resource is absent, in which case readAllBytes
        // throws and no server is created.
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Every {base} in the file becomes baseUrl before parsing, so URLs written as
            // {base}/media/x.png in the data point at this server's actual port.
            data = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        }
        information = data.getAsJsonObject("information");
        lessons = byId(data, "lessons");
        questions = byId(data, "questions");
        grammar = byId(data, "grammar");
        plans = byId(data, "plans");
        chapters = data.getAsJsonArray("chapters");
        typicalSets = data.getAsJsonArray("typical_sets");
        flashCardGroups = data.getAsJsonArray("flashcard_groups");
        for (JsonElement g : flashCardGroups) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("flashcardsets")) {
                flashCardSets.put(s.getAsJsonObject().get("id").getAsString(), s.getAsJsonObject());
            }
        }
        // Routes are registered before start(), so no request can see an empty table.
        addRoutes();
        // One context covers the whole prefix; handle() does its own dispatch.
        server.createContext(PREFIX + "/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port); a subclass calls the constructor. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the port is 0; the printed base URL tells the caller which port was
        // picked. A non-numeric argument throws NumberFormatException.
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl());
    }

    /**
     * The billing service: answers whether the purchase in body (kind "subscription", "mobile" or
     * "enny") was paid. There is none here, so it is never paid; a test may override this.
     */
    protected boolean charge(String kind, JsonObject body, User u) {
        // Called by buy() only after the route's own parameter checks; a true result here is the
        // only way premiumUntil grows.
        return false;
    }

    // ---------------------------------------------------------------- data file

    private static Map<String, JsonObject> byId(JsonObject data, String key) {
        // LinkedHashMap keeps file order, which /grammar/list and /plans follow; a repeated id
        // keeps the last object but the first one's position.
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            map.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        return map;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        // The context guarantees the prefix, so "/server/api/v1/thread" becomes "/thread"; the raw
        // path keeps percent escapes undecoded.
        String path = ex.getRequestURI().getRawPath().substring(PREFIX.length());
        try {
            // Media is matched before routes and by suffix only, so any name under /media/ with a
            // known extension is served.
            if (path.startsWith("/media/") && "GET".equals(ex.getRequestMethod())) {
                sendMedia(ex, path);
                return;
            }
            // A path with a trailing slash, or a known path with another method, finds nothing and
            // gets 404.
            Function<Call, JsonElement> route = routes.get(ex.getRequestMethod() + " " + path);
            if (route == null) {
                send(ex, 404, error(404, "No such endpoint"));
                return;
            }
            JsonObject out = new JsonObject();
            // Only ApiErrors raised while parsing the query and body or inside the handler become
            // an error body, and that body still goes out with status 200.
            try {
                String token = ex.getRequestHeaders().getFirst("token");
                // A missing token header and an unknown token both give a null user, not an error;
                // me() decides later.
                Call call = new Call(query(ex.getRequestURI().getRawQuery()), body(ex), token, token == null ? null : tokens.get(token));
                out.add("data", route.apply(call));
            } catch (ApiError e) {
                out = error(e.code, e.getMessage());
            }
            send(ex, 200, out);
        } catch (RuntimeException e) {
            send(ex, 500, error(500, String.valueOf(e)));
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", e);
        return out;
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length sent is the UTF-8 byte count, not the character count.
        send(ex, status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void sendMedia(HttpExchange ex, String path) throws IOException {
        // Only .mp3, .png and .jpg are known; anything else, .jpeg included, gets 404.
        String type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".png") ? "image/png"
                : path.endsWith(".jpg") ? "image/jpeg" : null;
        if (type == null) {
            send(ex, 404, error(404, "No such file"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        send(ex, 200, type.startsWith("audio") ? audio : type.equals("image/png") ? png : jpg);
    }

    private static Map<String, String> query(String raw) {
        // A repeated key keeps its last value; a pair with no '=', like "a", maps to "".
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // URLDecoder turns '+' into a space; a malformed % escape throws
                // IllegalArgumentException, which is caught below as 400.
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "Bad query string");
        }
        return map;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        // Read for every method, GET included; an empty or whitespace-only body becomes an empty
        // object, so str() just finds nothing there.
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            // Valid JSON that is an array or a primitive also fails getAsJsonObject and lands in
            // the 400 below.
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "The body is not a JSON object");
        }
    }

    /** About two seconds of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private static byte[] silentMp3() {
        // 417 is the byte length of one frame at this bit rate and sample rate (144 × 128000 /
        // 44100 ≈ 417.96, rounded down), and 77 frames of 1152 samples last 77 × 1152 / 44100 ≈
        // 2.01 s; each frame gets the same four header bytes and the rest stays zero.
        byte[] out = new byte[77 * 417];
        for (int i = 0; i < out.length; i += 417) {
            out[i] = (byte) 0xFF;
            out[i + 1] = (byte) 0xFB;
            out[i + 2] = (byte) 0x90;
            out[i + 3] = (byte) 0xC0;
        }
        return out;
    }

    private static byte[] image(String format) {
        // A 64×64 image in one colour, encoded once per format when the server is built.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, new Color(90, 193, 167).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        // Whole seconds, the unit of every created_at, updated_at and premium_until.
        return System.currentTimeMillis() / 1000;
    }

    static int toInt(String value, String key) {
        try {
            // Trims first, so " 12 " parses; a value beyond int range, like 9999999999, also fails
            // and gives 400.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Parameter " + key + " must be a number");
        }
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments alternate name and value: a JsonElement is added as it is, anything else
            // goes through Gson, so obj("id", 3, "ok", true) gives {"id":3,"ok":true} and a null
            // value becomes JSON null.
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static <T> T found(T item, String what) {
        if (item == null) {
            // what names the item in the message, e.g. "Thread not found".
            throw new ApiError(404, what + " not found");
        }
        return item;
    }

    /** One page of items from offset next_index; next_index is null after the last page. */
    private static JsonObject page(Call c, String key, List<JsonObject> items) {
        String index = c.str("next_index");
        // Negative offsets clamp to 0; an offset past the end gives an empty list and a null
        // next_index.
        int from = index == null || index.isEmpty() ? 0 : Math.max(0, toInt(index, "next_index"));
        int to = Math.min(from + PAGE_SIZE, items.size());
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(items.get(i));
        }
        // With 23 items, next_index 10 gives items 10–19 and next_index 20, and next_index 20
        // gives items 20–22 and next_index null.
        return obj("next_index", to < items.size() ? new JsonPrimitive(to) : JsonNull.INSTANCE, key, list);
    }

    private LinkedHashMap<String, JsonObject> results(User u) {
        // Creates the user's map on first use, so even a read leaves an empty entry behind.
        return results.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    private LinkedHashMap<String, Note> notes(User u) {
        return notes.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    /** A question from the data file with the caller's note and last result. */
    private JsonObject question(JsonObject q, User u) {
        // The deep copy keeps the added note and result out of the shared data-file object.
        JsonObject o = q.deepCopy();
        if (u != null) {
            String id = q.get("id").getAsString();
            Note note = notes(u).get(id);
            if (note != null) {
                o.addProperty("note_content", note.text);
                o.addProperty("updated_at", note.updatedAt);
            }
            // Same key format that /result writes, so only a result recorded under the question's
            // own practice_type is shown.
            JsonObject last = results(u).get(q.get("practice_type").getAsString() + "/" + id);
            if (last != null) {
                o.add("result", last.get("result"));
            }
        }
        return o;
    }

    /**
     * Keeps the order of ids and skips ids that questions doesn't hold.
     */
    private JsonObject questionList(List<String> ids, Predicate<JsonObject> filter, User u) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject q = questions.get(id);
            if (q != null && filter.test(q)) {
                list.add(question(q, u));
            }
        }
        return obj("questions", list);
    }

    private static List<String> ids(JsonObject o) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("questions")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    private JsonObject thread(Post p, User u, boolean withAnswers) {
        JsonObject o = obj("id", p.id);
        p.author.putAuthor(o);
        o.addProperty("created_at", p.createdAt);
        o.addProperty("following_count", p.followers.size());
        o.addProperty("comment_count", p.answers.size());
        o.addProperty("language_id", p.languageId);
        o.addProperty("question_id", p.questionId);
        o.addProperty("following", u != null && p.followers.contains(u.id));
        o.addProperty("content", p.content);
        o.add("tags", p.tags);
        // List views pass false to keep pages small; following_count and comment_count are present
        // either way.
        if (withAnswers) {
            JsonArray answers = new JsonArray();
            p.answers.forEach(answers::add);
            o.add("answers", answers);
        }
        return o;
    }

    private Post post(Call c) {
        return found(posts.get(c.needInt("id")), "Thread");
    }

    /** Threads newest first, in the given language when one is given. */
    private List<Post> threads(Call c, Predicate<Post> filter) {
        String language = c.str("language_id");
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            // language_id is compared as text, so "01" matches no thread.
            if (filter.test(p) && (language == null || language.isEmpty() || String.valueOf(p.languageId).equals(language))) {
                list.add(0, p);
            }
        }
        return list;
    }

    /** Extends the user's premium by the plan's days once charge() says the purchase was paid. */
    private JsonObject buy(String kind, Call c, JsonObject plan) {
        User u = c.me();
        if (!charge(kind, c.body, u)) {
            throw new ApiError(402, "The payment was not confirmed by the billing service");
        }
        // Extends from now when premium has lapsed, else from its current end: a user premium
        // until now + 10 days who buys a 30-day plan ends at now + 40 days.
        u.premiumUntil = Math.max(now(), u.premiumUntil) + plan.get("days").getAsLong() * 86400L;
        return obj("user_id", u.id, "premium_until", u.premiumUntil);
    }

    private static boolean tel(String s) {
        // matches() needs the whole string: ten digits starting 09, or eleven starting 01, e.g.
        // 0912345678 or 01234567890.
        return s.matches("09\\d{8}|01\\d{9}");
    }

    // ---------------------------------------------------------------- endpoints

    private void route(String method, String path, Function<Call, JsonElement> handler) {
        // Registering the same method and path twice keeps the later handler.
        routes.put(method + " " + path, handler);
    }

    private void addRoutes() {
        route("GET", "/information", c -> information);

        // Users.
        route("POST", "/user/login", c -> {
            String provider = null;
            String account = null;
            // Providers are checked in this order: if the body names several, the last valid one
            // decides, and any one with missing credentials fails the whole call.
            for (String p : new String[] {"facebook", "twitter", "googleplus"}) {
                JsonElement e = c.body.get(p);
                if (e != null && e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    String key = p.equals("twitter") ? "oauth_token" : "access_token";
                    if (!o.has(key) || o.get(key).getAsString().isEmpty()
                            || p.equals("twitter") && (!o.has("oauth_secret") || o.get("oauth_secret").getAsString().isEmpty())) {
                        throw new ApiError(400, "Missing " + p + " credentials");
                    }
                    provider = p;
                    account = p + ":" + o.get(key).getAsString();
                }
            }
            if (provider == null) {
                throw new ApiError(400, "Missing provider: facebook, twitter or googleplus");
            }
            // accounts is keyed "provider:token", e.g. "facebook:abc", so logging in again with
            // the same provider token returns the same user, while a new token makes a new user.
            User u = accounts.get(account);
            if (u == null) {
                int id = ++lastUserId;
                // Name and avatar come from the id, e.g. "twitter user 3" and …/media/avatar3.png,
                // which sendMedia serves.
                u = new User(id, provider + " user " + id, baseUrl + "/media/avatar" + id + ".png");
                accounts.put(account, u);
            }
            String language = c.str("language_id");
            // Unlike PUT /user, a non-numeric language here is ignored rather than rejected.
            if (language != null && language.matches("\\d+")) {
                u.languageId = Integer.parseInt(language);
            }
            String registration = c.str("android_registration_id");
            if (registration != null) {
                u.registrationId = registration;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, u);
            return obj("user", u.toJson(token));
        });
        route("GET", "/user", c -> obj("user", c.me().toJson(c.token)));
        route("PUT", "/user", c -> {
            User u = c.me();
            JsonElement settings = c.body.get("notification_settings");
            if (settings != null && settings.isJsonObject()) {
                JsonObject s = settings.getAsJsonObject();
                if (s.has("sched_notify")) {
                    u.schedNotify = s.get("sched_notify").getAsBoolean();
                }
                if (s.has("thread_notify")) {
                    u.threadNotify = s.get("thread_notify").getAsBoolean();
                }
            }
            String language = c.str("language_id");
            if (language != null && !language.isEmpty()) {
                u.languageId = toInt(language, "language_id");
            }
            // Any value counts, so an empty string replaces a stored registration id.
            if (c.str("android_registration_id") != null) {
                u.registrationId = c.str("android_registration_id");
            }
            return new JsonPrimitive(true);
        });
        route("POST", "/user/logout", c -> {
            // me() comes first, so a missing or unknown token answers 401 and removes nothing.
            c.me();
            tokens.remove(c.token);
            return new JsonPrimitive(true);
        });
        route("POST", "/user/history", c -> {
            JsonArray list = new JsonArray();
            // Results in insertion order, where /result moves each re-answered question to the
            // end.
            results(c.me()).values().forEach(list::add);
            return list;
        });

        // Lessons.
        route("GET", "/subject/chapter", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : chapters) {
                JsonObject ch = e.getAsJsonObject().deepCopy();
                Integer current = c.user == null ? null
                        : subjectProgress.getOrDefault(c.user.id, Map.of()).get(ch.get("id").getAsString());
                // Anonymous callers and chapters without saved progress get 0.
                ch.addProperty("current_subject_id", current == null ? 0 : current);
                list.add(ch);
            }
            return list;
        });
        route("GET", "/subject/list", c -> {
            String chapter = c.need("chapter_id");
            JsonArray list = new JsonArray();
            for (JsonObject l : lessons.values()) {
                // An unknown chapter gives an empty list rather than 404.
                if (l.get("chapter_id").getAsString().equals(chapter)) {
                    list.add(obj("id", l.get("id"), "name", l.get("name"), "thumbnail", l.get("thumbnail"),
                            "question_type", l.get("question_type")));
                }
            }
            return list;
        });
        route("GET", "/subject", c -> {
            JsonObject l = found(lessons.get(c.need("id")), "Subject");
            JsonObject s = obj("video_url", "https://www.youtube.com/watch?v=" + l.get("video_id").getAsString());
            for (String k : new String[] {"id", "subject_order", "name", "content", "video_chua_bai", "extra_question_url",
                    "chapter_id", "question_type"}) {
                // A key the lesson lacks is added as JSON null, which serializeNulls keeps in the
                // output.
                s.add(k, l.get(k));
            }
            return s;
        });
        route("POST", "/subject/progress", c -> {
            User u = c.me();
            String chapter = c.need("chapter_id");
            JsonObject l = found(lessons.get(c.need("current_subject_id")), "Subject");
            // Progress can only point at a lesson of the named chapter; a later call overwrites
            // it, even with an earlier lesson.
            if (!l.get("chapter_id").getAsString().equals(chapter)) {
                throw new ApiError(400, "The subject is not in chapter " + chapter);
            }
            subjectProgress.computeIfAbsent(u.id, k -> new HashMap<>()).put(chapter, l.get("id").getAsInt());
            return new JsonPrimitive(true);
        });
        route("GET", "/subject/question", c -> {
            JsonObject l = found(lessons.get(c.need("subject_id")), "Subject");
            int type = c.needInt("question_type");
            // Only the lesson's questions whose practice_type equals question_type, in the
            // lesson's order.
            return questionList(ids(l), q -> q.get("practice_type").getAsInt() == type, c.user);
        });

        // Practice.
        route("GET", "/practices", c -> {
            JsonArray list = new JsonArray();
            for (int type = 1; type <= 7; type++) {
                Set<String> all = new HashSet<>();
                int perSet = 0;
                // Indexed by level, so levels in the data must be 0 to 3; only 1 to 3 are
                // reported.
                int[] sets = new int[4];
                for (JsonElement e : typicalSets) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.get("practice_type").getAsInt() == type) {
                        // all is a set, so a question in several sets of one type counts once in
                        // total_question; question_per_set is the largest set's size.
                        all.addAll(ids(s));
                        perSet = Math.max(perSet, s.getAsJsonArray("questions").size());
                        sets[s.get("level").getAsInt()]++;
                    }
                }
                // Types with no sets are left out of the list.
                if (!all.isEmpty()) {
                    list.add(obj("practice_type_id", type, "total_question", all.size(), "question_per_set", perSet,
                            "set_per_level", obj("beginner", sets[1], "intermediate", sets[2], "advance", sets[3])));
                }
            }
            return obj("typical", list);
        });
        route("GET", "/questions/typical", c -> {
            int type = c.needInt("practice_type");
            int level = c.needInt("level");
            int set = c.needInt("set_id");
            for (JsonElement e : typicalSets) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("practice_type").getAsInt() == type && s.get("level").getAsInt() == level
                        && s.get("set").getAsInt() == set) {
                    // The first set matching type, level and set number wins.
                    return questionList(ids(s), q -> true, c.user);
                }
            }
            throw new ApiError(404, "Question set not found");
        });
        route("GET", "/question", c -> question(found(questions.get(c.need("id")), "Question"), c.user));
        route("POST", "/result", c -> {
            User u = c.me();
            JsonElement list = c.body.get("result");
            if (list == null || !list.isJsonArray()) {
                throw new ApiError(400, "Missing parameter result");
            }
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : list.getAsJsonArray()) {
                // A non-object entry becomes an empty object and fails the check below with 400.
                JsonObject r = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                JsonElement type = r.get("practice_type_id");
                JsonElement id = r.get("question_id");
                JsonElement ok = r.get("result");
                // Every entry is checked before any is stored, so one bad entry stores nothing.
                if (type == null || !type.isJsonPrimitive() || !type.getAsString().matches("[1-7]") || id == null
                        || !id.isJsonPrimitive() || id.getAsString().isEmpty() || ok == null || !ok.isJsonPrimitive()) {
                    throw new ApiError(400, "Each result needs practice_type_id 1..7, question_id and result");
                }
                // A string result is read with Boolean.parseBoolean, so "yes" is stored as false.
                entries.add(obj("practice_type_id", type.getAsInt(), "question_id", id.getAsString(), "result", ok.getAsBoolean()));
            }
            for (JsonObject r : entries) {
                String key = r.get("practice_type_id").getAsString() + "/" + r.get("question_id").getAsString();
                // Remove then put moves the key to the end, since LinkedHashMap keeps a re-put key
                // in its old position.
                results(u).remove(key);
                results(u).put(key, r);
            }
            return new JsonPrimitive(true);
        });

        // Notes.
        route("GET", "/questions/note", c -> {
            List<JsonObject> list = new ArrayList<>();
            // Notes are iterated in save order and prepended, so the most recently saved note
            // comes first.
            for (String id : notes(c.me()).keySet()) {
                // Never null here, because POST /question/note only stores ids found in questions.
                list.add(0, question(questions.get(id), c.user));
            }
            return page(c, "questions", list);
        });
        route("POST", "/question/note", c -> {
            User u = c.me();
            String id = found(questions.get(c.need("id")), "Question").get("id").getAsString();
            // Remove then put moves a re-saved note to the end, so it becomes the newest in
            // /questions/note.
            notes(u).remove(id);
            notes(u).put(id, new Note(c.need("note")));
            return new JsonPrimitive(true);
        });
        route("DELETE", "/question/note", c -> {
            // remove returns the old note or null, and null answers 404.
            found(notes(c.me()).remove(c.need("id")), "Note");
            return new JsonPrimitive(true);
        });

        // Discussion.
        route("GET", "/threads", c -> {
            String type = c.need("thread_type");
            Predicate<Post> filter;
            if (type.equals("1")) {
                filter = p -> true;
            } else if (type.equals("2")) {
                User u = c.me();
                // Compares User objects by identity; each user id gets its User object once, at
                // first login.
                filter = p -> p.author == u;
            } else if (type.equals("3")) {
                User u = c.me();
                filter = p -> p.followers.contains(u.id);
            } else {
                throw new ApiError(400, "thread_type must be 1, 2 or 3");
            }
            List<JsonObject> list = new ArrayList<>();
            // For type 1 without a login c.user is null, so following is false on every thread.
            threads(c, filter).forEach(p -> list.add(thread(p, c.user, false)));
            return page(c, "threads", list);
        });
        route("GET", "/thread", c -> {
            // id takes precedence over question_id.
            if (c.str("id") != null) {
                return thread(post(c), c.user, true);
            }
            String question = c.need("question_id");
            List<Post> list = threads(c, p -> p.questionId.equals(question));
            if (list.isEmpty()) {
                throw new ApiError(400, "No thread for question " + question);
            }
            // The newest thread for the question; none answers 400, not 404.
            return thread(list.get(0), c.user, true);
        });
        route("POST", "/thread", c -> {
            User u = c.me();
            String content = c.need("content");
            // Optional: empty means a thread not tied to a question, otherwise the question must
            // exist.
            String question = c.str("question_id") == null ? "" : c.str("question_id").trim();
            if (!question.isEmpty()) {
                found(questions.get(question), "Question");
            }
            String language = c.str("language_id");
            JsonArray tags = new JsonArray();
            Set<String> seen = new HashSet<>();
            // Comma-separated names, trimmed, with empty pieces and repeats dropped: "a, b,,a"
            // gives a and b.
            for (String name : (c.str("tags") == null ? "" : c.str("tags")).split(",")) {
                name = name.trim();
                if (!name.isEmpty() && seen.add(name)) {
                    tags.add(obj("id", tagIds.computeIfAbsent(name, k -> tagIds.size() + 1), "name", name));
                }
            }
            Post p = new Post(++lastPostId, u, content, tags, question,
                    language == null || language.isEmpty() ? u.languageId : toInt(language, "language_id"));
            posts.put(p.id, p);
            return thread(p, u, true);
        });
        route("DELETE", "/thread", c -> {
            User u = c.me();
            Post p = post(c);
            // Only the author may delete; removing the post drops its answers and followers with
            // it.
            if (p.author != u) {
                throw new ApiError(403, "Only the author can delete this thread");
            }
            posts.remove(p.id);
            return new JsonPrimitive(true);
        });
        route("POST", "/thread/follow", c -> {
            User u = c.me();
            Post p = post(c);
            // Only exactly "true" follows; any other value, "True" included, unfollows.
            if (c.need("follow").equals("true")) {
                p.followers.add(u.id);
            } else {
                p.followers.remove(u.id);
            }
            return new JsonPrimitive(true);
        });
        route("POST", "/thread/report", c -> {
            // post(c) runs first, so an unknown thread answers 404 and records nothing.
            reports.add(c.me().id + "/" + post(c).id);
            return new JsonPrimitive(true);
        });
        route("POST", "/thread/answer", c -> {
            User u = c.me();
            Post p = post(c);
            // Answer ids are counted across all threads, not per thread.
            JsonObject a = obj("id", ++lastAnswerId, "content", c.need("content"), "created_at", now());
            u.putAuthor(a);
            p.answers.add(a);
            return a;
        });

        // Vocabulary and grammar.
        route("GET", "/flashcardgroups", c -> {
            Map<String, Double> progress = c.user == null ? Map.of() : flashCardProgress.getOrDefault(c.user.id, Map.of());
            JsonArray groups = new JsonArray();
            for (JsonElement e : flashCardGroups) {
                JsonObject g = e.getAsJsonObject();
                JsonArray sets = new JsonArray();
                for (JsonElement s : g.getAsJsonArray("flashcardsets")) {
                    JsonObject set = s.getAsJsonObject();
                    sets.add(obj("id", set.get("id"), "name", set.get("name"), "total_word", set.getAsJsonArray("flashcards").size(),
                            "progress", progress.getOrDefault(set.get("id").getAsString(), 0.0)));
                }
                groups.add(obj("id", g.get("id"), "name", g.get("name"), "description", g.get("description"),
                        "image", g.get("image"), "flashcardsets", sets));
            }
            return obj("flashcardgroups", groups);
        });
        route("GET", "/flashcardset", c -> {
            JsonObject set = found(flashCardSets.get(c.need("id")), "Flash card set");
            String language = c.str("language_id");
            JsonArray cards = new JsonArray();
            for (JsonElement e : set.getAsJsonArray("flashcards")) {
                JsonObject card = e.getAsJsonObject().deepCopy();
                JsonObject meanings = card.getAsJsonObject("support_meaning");
                // Falls back to the meaning under "1" when language_id has no entry; a missing
                // language_id is looked up as the text "null".
                card.add("support_meaning", meanings.has(String.valueOf(language)) ? meanings.get(language) : meanings.get("1"));
                cards.add(card);
            }
            return obj("flashcards", cards);
        });
        route("POST", "/flashcardset/result", c -> {
            User u = c.me();
            String id = found(flashCardSets.get(c.need("id")), "Flash card set").get("id").getAsString();
            double progress;
            try {
                progress = Double.parseDouble(c.need("progress"));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "progress must be a number");
            }
            // Written as a negated range test so NaN, which fails every comparison, is rejected
            // too.
            if (!(progress >= 0 && progress <= 100)) {
                throw new ApiError(400, "progress must be between 0 and 100");
            }
            // merge with max keeps the best progress ever sent, so a lower later value never
            // lowers it.
            flashCardProgress.computeIfAbsent(u.id, k -> new HashMap<>()).merge(id, progress, Math::max);
            return new JsonPrimitive(true);
        });
        route("GET", "/grammar/list", c -> {
            JsonArray list = new JsonArray();
            grammar.values().forEach(g -> list.add(obj("id", g.get("id"), "name", g.get("name"))));
            return list;
        });
        route("GET", "/grammar", c -> {
            JsonObject g = found(grammar.get(c.need("id")), "Grammar topic");
            // The topic is looked up first, so an unknown id is 404 even without premium; no
            // login, or isPremium() false, gives 401.
            if (c.user == null || !c.user.isPremium()) {
                throw new ApiError(401, "Grammar documents need a premium account");
            }
            return obj("id", g.get("id"), "name", g.get("name"), "content", g.get("content"));
        });
        route("GET", "/grammar/questionlist", c -> {
            JsonObject g = found(grammar.get(c.need("topic_id")), "Grammar topic");
            JsonArray rows = new JsonArray();
            // Each question becomes one type-0 row, then one type-1 row per answer, all with the
            // same 0-based number; isTrue marks the answer whose index equals correct. Two
            // questions with three answers each give 8 rows numbered 0,0,0,0,1,1,1,1.
            int number = 0;
            for (JsonElement e : g.getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                rows.add(obj("type", 0, "number", number, "text", q.get("text")));
                JsonArray answers = q.getAsJsonArray("answers");
                for (int i = 0; i < answers.size(); i++) {
                    rows.add(obj("type", 1, "number", number, "text", answers.get(i), "isTrue", i == q.get("correct").getAsInt()));
                }
                number++;
            }
            return rows;
        });

        // Plans and billing.
        route("GET", "/plans", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : plans.values()) {
                JsonObject o = p.deepCopy();
                // days is removed from the copies only; buy() still reads it from the stored plan.
                o.remove("days");
                list.add(o);
            }
            return obj("plans", list);
        });
        route("POST", "/plans/subscription", c -> {
            // me() first, so an anonymous call answers 401 before any parameter check.
            c.me();
            JsonObject plan = found(plans.get(c.need("id")), "Plan");
            // Both are required but reach charge() only through the body.
            c.need("signed_data");
            c.need("signature");
            return buy("subscription", c, plan);
        });
        route("POST", "/plans/charge_mobile", c -> {
            c.me();
            JsonObject plan = found(plans.get(c.need("target")), "Plan");
            if (!tel(c.need("mobile"))) {
                throw new ApiError(400, "Invalid mobile number");
            }
            if (!List.of("vinaphone", "mobiphone", "viettel").contains(c.need("type_card"))) {
                throw new ApiError(400, "type_card must be vinaphone, mobiphone or viettel");
            }
            // need() trims, so digits with spaces around still pass.
            if (!c.need("card_serial").matches("\\d+") || !c.need("pin_card").matches("\\d+")) {
                throw new ApiError(400, "Card serial and pin must be digits");
            }
            JsonObject out = buy("mobile", c, plan);
            // Both amounts are the plan's prepaid_price, not anything read from the card.
            out.add("transaction_info", obj("card_amount", plan.get("prepaid_price"), "transaction_amount", plan.get("prepaid_price")));
            return out;
        });
        route("POST", "/plans/charge_enny", c -> {
            c.me();
            JsonObject plan = found(plans.get(c.need("target")), "Plan");
            if (!tel(c.need("mobile"))) {
                throw new ApiError(400, "Invalid mobile number");
            }
            // Unlike charge_mobile, letters are allowed and no card type is checked.
            if (!c.need("card_serial").matches("[a-zA-Z0-9]+") || !c.need("pin_card").matches("[a-zA-Z0-9]+")) {
                throw new ApiError(400, "Card serial and pin must be letters and digits");
            }
            JsonObject out = buy("enny", c, plan);
            out.add("transaction_info", obj("card_amount", plan.get("prepaid_price")));
            return out;
        });
    }
}
