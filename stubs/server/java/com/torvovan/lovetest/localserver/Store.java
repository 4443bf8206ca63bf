// Part of the local API server replacement: the per-user state (accounts, memories, special days,
// custom questions), the placeholder pictures, and the endpoints that use them. Callers hold the
// Store's lock.
package com.torvovan.lovetest.localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.torvovan.lovetest.localserver.LocalApiServer.ApiError;
import com.torvovan.lovetest.localserver.LocalApiServer.Endpoint;
import com.torvovan.lovetest.localserver.LocalApiServer.Reply;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Store {

    /** Keeps null fields (a user without a sign has "sign": null). */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")
            .withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final int[] PLACEHOLDER_COLOURS = {0xF48FB1, 0x90CAF9, 0xA5D6A7, 0xFFCC80, 0xCE93D8, 0x80CBC4};

    /** An account; its non-transient fields are the user object the app reads (Gson). */
    static class User {
        int id;
        String provider, uid, fullname, email;
        int gender = -1;
        String image;
        Integer sign;
        String partner, togethersince;
        @SerializedName("last_connection") String lastConnection;
        @SerializedName("created_at") String createdAt;
        int active = 1;
        final transient List<Memory> memories = new ArrayList<>();
        final transient List<JsonObject> days = new ArrayList<>();
        final transient List<Catalog.Question> questions = new ArrayList<>();
    }

    static class Memory {
        int id;
        String post, at, created;
        final JsonArray images = new JsonArray();
    }

    final String base;
    final Catalog catalog;
    private final JsonObject valentine;
    private final Map<String, User> users = new LinkedHashMap<>();
    /** The placeholder pictures LocalApiServer serves, by path ("/img/a.png"); see url. */
    final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextMemory = 1, nextDay = 2, nextQuestion = 1001;

    Store(String base, JsonObject seed) {
        this.base = base;
        this.catalog = new Catalog(this, seed);
        valentine = seed.getAsJsonObject("valentine");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(s.get("uid").getAsString(), s.get("provider").getAsString(),
                    s.get("fullname").getAsString(), s.get("email").getAsString(), url(s.get("image").getAsString()));
            u.gender = s.get("gender").getAsInt();
            u.sign = s.get("sign").getAsInt();
            u.partner = s.get("partner").getAsString();
            u.togethersince = s.get("togethersince").getAsString();
            for (JsonElement m : s.getAsJsonArray("memories")) {
                JsonObject o = m.getAsJsonObject();
                Memory memory = addMemory(u, o.get("post").getAsString(), o.get("at").getAsString(), o.get("created").getAsString());
                for (JsonElement i : o.getAsJsonArray("images")) {
                    JsonObject image = i.getAsJsonObject().deepCopy();
                    image.addProperty("url", url(image.get("url").getAsString()));
                    memory.images.add(image);
                }
            }
            for (JsonElement d : s.getAsJsonArray("specialdays")) {
                addDay(u, d.getAsJsonObject().get("label").getAsString(), d.getAsJsonObject().get("day").getAsString());
            }
            for (JsonElement q : s.getAsJsonArray("questions")) {
                JsonObject o = q.getAsJsonObject();
                u.questions.add(new Catalog.Question(nextQuestion++, o.get("level").getAsInt(), o.get("type").getAsInt(),
                        o.get("question").getAsString()));
            }
        }
    }

    /**
     * A seed path such as "img/a.png" becomes a URL on this server, which from then on serves a
     * placeholder picture for it: one solid colour, picked from soft ones by the path.
     */
    String url(String path) {
        images.computeIfAbsent("/" + path, p -> LocalApiServer.png(16, 16,
                PLACEHOLDER_COLOURS[Math.floorMod(p.hashCode(), PLACEHOLDER_COLOURS.length)]));
        return base + path;
    }

    void register(Map<String, Endpoint> routes) {
        routes.put("login", b -> {
            User u = user(b);
            return new Reply(u.gender == -1 ? "Please finish your registration" : "Welcome back", json(u));
        });
        routes.put("register", this::signup);
        routes.put("finish-registration", this::finishRegistration);
        routes.put("user", this::currentUser);
        routes.put("update-profile", this::updateProfile);
        routes.put("update-profile-photo", this::updatePhoto);
        routes.put("update-partner", this::updatePartner);
        routes.put("delete-account", b -> {
            users.remove(user(b).uid);
            return new Reply("Account deleted", new JsonObject());
        });
        routes.put("reset-password", this::resetPassword);
        routes.put("new-session", b -> {
            JsonObject data = new JsonObject();
            data.addProperty("uid", randomUid());
            return new Reply("Session created", data);
        });
        routes.put("memories", this::memories);
        routes.put("add-memory", this::addMemory);
        routes.put("add-memory-images", this::addMemoryImage);
        routes.put("update-memory", this::updateMemory);
        routes.put("delete-memory", b -> {
            User u = user(b);
            u.memories.remove(memory(u, b));
            return new Reply("Memory deleted", new JsonObject());
        });
        routes.put("specialdays", b -> new Reply("OK", specialDays(user(b))));
        routes.put("add-specialday", this::addSpecialDay);
        routes.put("delete-specialday", this::deleteSpecialDay);
        routes.put("custom-questions", b -> {
            JsonArray list = new JsonArray();
            for (Catalog.Question q : user(b).questions) list.add(q.json());
            return new Reply("OK", list);
        });
        routes.put("add-custom-question", this::addCustomQuestion);
        routes.put("delete-custom-question", b -> {
            User u = user(b);
            long id = number(b, "question_id", 0, Long.MAX_VALUE, "Unknown question");
            if (!u.questions.removeIf(q -> q.id == id)) throw new ApiError("Unknown question");
            JsonObject data = new JsonObject();
            data.addProperty("question_id", String.valueOf(id));
            return new Reply("Question deleted", data);
        });
        routes.put("start-game", b -> new Reply("OK", catalog.startGame(b, customOwner(b))));
        catalog.register(routes);
    }

    // ---- accounts ----

    private User newUser(String uid, String provider, String fullname, String email, String image) {
        User u = new User();
        u.id = nextUser++;
        u.uid = uid;
        u.provider = provider;
        u.fullname = fullname;
        u.email = email;
        u.image = image;
        u.partner = "";
        // The home screen counts the days from it, so a new account starts with today.
        u.togethersince = LocalDateTime.now().format(DAY);
        u.createdAt = LocalDateTime.now().format(TIMESTAMP);
        u.lastConnection = u.createdAt;
        users.put(uid, u);
        return u;
    }

    /** The account of the body's "token"; a valid token of an unknown uid opens its account. */
    User user(JsonObject body) throws ApiError {
        JsonObject claims = LocalApiServer.claims(str(body, "token"));
        if (claims == null) throw new ApiError("Invalid or expired token");
        String uid = claims.get("uid").getAsString();
        User u = users.get(uid);
        if (u == null) {
            u = newUser(uid, claims.get("provider").getAsString(), claims.get("name").getAsString(),
                    claims.get("email").getAsString(), url("img/profile.png"));
        }
        return u;
    }

    /** Owner of the custom questions for start-game: a token's account, never a session uid. */
    private User customOwner(JsonObject body) {
        JsonObject claims = LocalApiServer.claims(str(body, "token"));
        return claims == null ? null : users.get(claims.get("uid").getAsString());
    }

    static JsonObject json(User u) {
        return GSON.toJsonTree(u).getAsJsonObject();
    }

    private Reply signup(JsonObject b) throws ApiError {
        User u = user(b);
        u.fullname = need(b, "fullname", "Your name is required");
        if (!blank(str(b, "provider"))) u.provider = str(b, "provider");
        if (!blank(str(b, "email"))) u.email = str(b, "email");
        if (!blank(str(b, "image"))) u.image = str(b, "image");
        u.gender = (int) number(b, "gender", -1, 2, "Unknown gender");
        return new Reply("Account created", json(u));
    }

    private Reply finishRegistration(JsonObject b) throws ApiError {
        User u = user(b);
        u.fullname = need(b, "fullname", "Your name is required");
        u.gender = (int) number(b, "gender", 0, 2, "Please select your gender");
        return new Reply("Registration completed", json(u));
    }

    private Reply currentUser(JsonObject b) throws ApiError {
        User u = user(b);
        u.lastConnection = LocalDateTime.ofInstant(Instant.ofEpochSecond(
                number(b, "usertime", 0, 1L << 40, "Invalid user time")), ZoneId.systemDefault()).format(TIMESTAMP);
        return new Reply("OK", json(u));
    }

    private Reply updateProfile(JsonObject b) throws ApiError {
        User u = user(b);
        String name = need(b, "fullname", "Your name is required");
        int gender = (int) number(b, "gender", 0, 2, "Please select your gender");
        // sign_id is the 0-based sign here (horoscope requests send it 1-based).
        Integer sign = str(b, "sign_id") == null ? u.sign : Integer.valueOf((int) number(b, "sign_id", 0, 11, "Unknown sign"));
        u.fullname = name;
        u.gender = gender;
        u.sign = sign;
        return new Reply("Profile updated", json(u));
    }

    private Reply updatePhoto(JsonObject b) throws ApiError {
        User u = users.get(need(b, "uid", "Unknown user"));
        if (u == null || !String.valueOf(u.id).equals(str(b, "id"))) throw new ApiError("Unknown user");
        u.image = need(b, "photo", "No photo given");
        return new Reply("Photo updated", json(u));
    }

    private Reply updatePartner(JsonObject b) throws ApiError {
        User u = user(b);
        String partner = need(b, "partner", "Your partner's name is required");
        String since = need(b, "togethersince", "Invalid date");
        try {
            DAY.parse(since);
        } catch (DateTimeParseException e) {
            throw new ApiError("Invalid date");
        }
        u.partner = partner;
        u.togethersince = since;
        return new Reply("Partner updated", json(u));
    }

    private Reply resetPassword(JsonObject b) throws ApiError {
        String email = need(b, "email", "Please enter your email");
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email) && "password".equals(u.provider)) {
                return new Reply("A reset link has been sent to " + u.email, new JsonObject());
            }
        }
        throw new ApiError("No account uses this email");
    }

    private String randomUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 28; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    // ---- memories ----

    private Memory addMemory(User u, String post, String at, String created) {
        Memory m = new Memory();
        m.id = nextMemory++;
        m.post = post;
        m.at = at;
        m.created = created;
        u.memories.add(m);
        return m;
    }

    private Memory memory(User u, JsonObject b) throws ApiError {
        String id = str(b, "memory_id");
        for (Memory m : u.memories) {
            if (String.valueOf(m.id).equals(id)) return m;
        }
        throw new ApiError("Unknown memory");
    }

    private JsonObject json(User u, Memory m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(m.id));
        o.addProperty("user_id", String.valueOf(u.id));
        o.addProperty("post", m.post);
        o.addProperty("at", m.at);
        o.addProperty("created", m.created);
        // A JSON text, as the app reads it with getString and parses it again.
        o.addProperty("images", m.images.toString());
        return o;
    }

    /** Only memories with at least one image are listed: the list shows image 0 of each. */
    private Reply memories(JsonObject b) throws ApiError {
        User u = user(b);
        int limit = (int) number(b, "limit", 1, 1000, "Invalid limit");
        int offset = (int) number(b, "offset", 0, Integer.MAX_VALUE, "Invalid offset");
        List<Memory> list = new ArrayList<>();
        for (Memory m : u.memories) if (m.images.size() > 0) list.add(m);
        Comparator<Memory> order = Comparator.comparing((Memory m) -> m.created).thenComparingInt(m -> m.id);
        list.sort("asc".equalsIgnoreCase(str(b, "order")) ? order : order.reversed());
        JsonArray data = new JsonArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) data.add(json(u, list.get(i)));
        return new Reply("OK", data);
    }

    private Reply addMemory(JsonObject b) throws ApiError {
        User u = user(b);
        String post = need(b, "post", "The text must be at least 10 characters");
        if (post.length() < 10) throw new ApiError("The text must be at least 10 characters");
        String at = str(b, "at");
        Memory m = addMemory(u, post, at == null ? "" : at, LocalDateTime.now().format(TIMESTAMP));
        return new Reply("Memory added", json(u, m));
    }

    private Reply addMemoryImage(JsonObject b) throws ApiError {
        User u = user(b);
        Memory m = memory(u, b);
        JsonObject image = new JsonObject();
        image.addProperty("url", need(b, "url", "No image URL given"));
        image.addProperty("filename", need(b, "filename", "No file name given"));
        m.images.add(image);
        JsonObject data = image.deepCopy();
        data.addProperty("memory_id", String.valueOf(m.id));
        return new Reply("Image added", data);
    }

    private Reply updateMemory(JsonObject b) throws ApiError {
        User u = user(b);
        Memory m = memory(u, b);
        String post = need(b, "post", "The text must be at least 10 characters");
        if (post.length() < 10) throw new ApiError("The text must be at least 10 characters");
        String created = need(b, "created", "Invalid date");
        try {
            TIMESTAMP.parse(created);
        } catch (DateTimeParseException e) {
            throw new ApiError("Invalid date");
        }
        m.post = post;
        m.at = str(b, "at") == null ? "" : str(b, "at");
        m.created = created;
        return new Reply("Memory updated", json(u, m));
    }

    // ---- special days ----

    private void addDay(User u, String label, String day) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(nextDay++));
        o.addProperty("label", label);
        o.addProperty("day", day);
        u.days.add(o);
    }

    /** Valentine's day (id "1") first, always there, then the user's days in the order added. */
    private JsonArray specialDays(User u) {
        JsonArray list = new JsonArray();
        JsonObject v = valentine.deepCopy();
        v.addProperty("id", "1");
        list.add(v);
        for (JsonObject d : u.days) list.add(d.deepCopy());
        return list;
    }

    private Reply addSpecialDay(JsonObject b) throws ApiError {
        User u = user(b);
        String label = need(b, "label", "The name must be longer than 3 characters");
        if (label.length() <= 3) throw new ApiError("The name must be longer than 3 characters");
        String day = need(b, "day", "Invalid day");
        try {
            MonthDay.parse(day, DateTimeFormatter.ofPattern("dd/MM"));
        } catch (DateTimeParseException e) {
            throw new ApiError("Invalid day");
        }
        addDay(u, label, day);
        return new Reply("Special day added", u.days.get(u.days.size() - 1).deepCopy());
    }

    private Reply deleteSpecialDay(JsonObject b) throws ApiError {
        User u = user(b);
        String id = str(b, "special_day_id");
        if ("1".equals(id)) throw new ApiError("Valentine's Day can't be deleted");
        for (JsonObject d : u.days) {
            if (d.get("id").getAsString().equals(id)) {
                u.days.remove(d);
                return new Reply("Special day deleted", d);
            }
        }
        throw new ApiError("Unknown special day");
    }

    // ---- custom questions ----

    private Reply addCustomQuestion(JsonObject b) throws ApiError {
        User u = user(b);
        int level = (int) number(b, "level", 1, 3, "Please choose a level");
        int type = (int) number(b, "type", 1, 2, "Please choose truth or dare");
        String text = need(b, "question", "The question must have 10 to 255 characters");
        if (text.length() < 10 || text.length() > 255) throw new ApiError("The question must have 10 to 255 characters");
        Catalog.Question q = new Catalog.Question(nextQuestion++, level, type, text);
        u.questions.add(q);
        return new Reply("Question added", q.json());
    }

    // ---- request fields ----

    /** A field as text (numbers too), or null when absent or JSON null. */
    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String need(JsonObject b, String key, String message) throws ApiError {
        String s = str(b, key);
        if (blank(s)) throw new ApiError(message);
        return s.trim();
    }

    static long number(JsonObject b, String key, long min, long max, String message) throws ApiError {
        try {
            long n = Long.parseLong(need(b, key, message));
            if (n < min || n > max) throw new ApiError(message);
            return n;
        } catch (NumberFormatException e) {
            throw new ApiError(message);
        }
    }
}
