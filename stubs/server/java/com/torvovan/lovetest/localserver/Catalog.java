// Part of the local API server replacement: the shared content built from seed.json (articles with
// their likes and views, horoscopes, signs, love test, cards, game questions) and its endpoints.
// Callers hold the Store's lock.
package com.torvovan.lovetest.localserver;

import static com.torvovan.lovetest.localserver.Store.need;
import static com.torvovan.lovetest.localserver.Store.number;
import static com.torvovan.lovetest.localserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torvovan.lovetest.localserver.LocalApiServer.ApiError;
import com.torvovan.lovetest.localserver.LocalApiServer.Endpoint;
import com.torvovan.lovetest.localserver.LocalApiServer.Reply;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Catalog {

    static class Question {
        final long id;
        final int level, type;
        final String text;

        Question(long id, int level, int type, String text) {
            this.id = id;
            this.level = level;
            this.type = type;
            this.text = text;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("question_type_id", type);
            o.addProperty("question_id", id);
            o.addProperty("question", text);
            o.addProperty("level", String.valueOf(level));
            return o;
        }
    }

    static class Article {
        int id, category, likes, views;
        String date, title, content, image;
        final List<Integer> related = new ArrayList<>();
        final Set<String> likers = new HashSet<>();
    }

    private static final DateTimeFormatter HOROSCOPE_ID = DateTimeFormatter.ofPattern("uuuuMMdd");

    private final Store store;
    private final JsonObject seed;
    private final List<Article> articles = new ArrayList<>();
    private final List<Question> questions = new ArrayList<>();
    private final Random random = new Random();

    Catalog(Store store, JsonObject seed) {
        this.store = store;
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.id = articles.size() + 1;
            a.category = o.get("category").getAsInt();
            a.date = o.get("date").getAsString();
            a.title = o.get("title").getAsString();
            a.content = o.get("content").getAsString();
            a.image = store.url(o.get("image").getAsString());
            a.likes = o.get("likes").getAsInt();
            a.views = o.get("views").getAsInt();
            for (JsonElement r : o.getAsJsonArray("related")) a.related.add(r.getAsInt());
            articles.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("questions")) {
            JsonArray q = e.getAsJsonArray();
            questions.add(new Question(questions.size() + 1, q.get(0).getAsInt(), q.get(1).getAsInt(), q.get(2).getAsString()));
        }
    }

    void register(Map<String, Endpoint> routes) {
        // The app always asks for the feed from its start (last_id "0"): the whole list.
        routes.put("articles", b -> new Reply("OK", list(newestFirst(), str(b, "uid"))));
        routes.put("categories", b -> {
            JsonArray list = new JsonArray();
            JsonArray names = seed.getAsJsonArray("categories");
            for (int i = 0; i < names.size(); i++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(i + 1));
                c.addProperty("label", names.get(i).getAsString());
                list.add(c);
            }
            return new Reply("OK", list);
        });
        routes.put("search-articles", this::search);
        routes.put("bookmarked-articles", this::bookmarked);
        routes.put("article", b -> new Reply("OK", json(article(b), str(b, "uid"), true)));
        routes.put("read-article", b -> {
            Article a = article(b);
            a.views++;
            return new Reply("OK", counters(a, str(b, "uid")));
        });
        routes.put("like-article", this::like);
        routes.put("horoscope", b -> {
            JsonArray list = new JsonArray();
            list.add(horoscope(sign(b), date(b)));
            return new Reply("OK", list);
        });
        routes.put("dailyhoroscope", b -> new Reply("OK", horoscope(sign(b), date(b))));
        routes.put("horoscopeby-id", this::horoscopeById);
        routes.put("signs", b -> new Reply("OK", signs()));
        routes.put("lovetest", this::loveTest);
        routes.put("cards", this::cards);
        routes.put("together-since-bg", b -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", store.url(seed.get("together_bg").getAsString()));
            return new Reply("OK", data);
        });
    }

    // ---- articles ----

    /** The articles (all in English, the app's one language), newest first. */
    private List<Article> newestFirst() {
        List<Article> list = new ArrayList<>(articles);
        list.sort(Comparator.comparing((Article a) -> a.date).thenComparingInt(a -> a.id).reversed());
        return list;
    }

    private JsonArray list(List<Article> list, String uid) {
        JsonArray out = new JsonArray();
        for (Article a : list) out.add(json(a, uid, true));
        return out;
    }

    /** category "0" searches every category; an empty query lists the whole category. */
    private Reply search(JsonObject b) throws ApiError {
        int category = (int) number(b, "category", 0, seed.getAsJsonArray("categories").size(), "Unknown category");
        String query = str(b, "query") == null ? "" : str(b, "query").trim().toLowerCase(Locale.ROOT);
        List<Article> list = new ArrayList<>();
        for (Article a : newestFirst()) {
            boolean text = (a.title + " " + a.content).toLowerCase(Locale.ROOT).contains(query);
            if ((category == 0 || a.category == category) && text) list.add(a);
        }
        return new Reply("OK", list(list, str(b, "uid")));
    }

    /** "articles" is a list of ids; any non-digit separates them (e.g. "3,5"). */
    private Reply bookmarked(JsonObject b) {
        Set<Integer> ids = new HashSet<>();
        String text = str(b, "articles") == null ? "" : str(b, "articles");
        for (String part : text.split("[^0-9]+")) if (!part.isEmpty()) ids.add(Integer.parseInt(part));
        List<Article> list = new ArrayList<>();
        for (Article a : articles) if (ids.contains(a.id)) list.add(a);
        list.sort(Comparator.comparingInt((Article a) -> a.id).reversed());
        return new Reply("OK", list(list, str(b, "uid")));
    }

    private Article article(JsonObject b) throws ApiError {
        String id = str(b, "id");
        for (Article a : articles) if (String.valueOf(a.id).equals(id)) return a;
        throw new ApiError("Unknown article");
    }

    private JsonObject counters(Article a, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(a.id));
        o.addProperty("likes", String.valueOf(a.likes + a.likers.size()));
        o.addProperty("liked", uid != null && a.likers.contains(uid) ? 1 : 0);
        o.addProperty("views", String.valueOf(a.views));
        return o;
    }

    /** "related" is a JSON text of article objects without their own "related" key. */
    private JsonObject json(Article a, String uid, boolean withRelated) {
        JsonObject o = counters(a, uid);
        o.addProperty("category", String.valueOf(a.category));
        o.addProperty("language", "en");
        o.addProperty("date", a.date);
        o.addProperty("title", a.title);
        o.addProperty("content", a.content);
        o.addProperty("image", a.image);
        o.addProperty("image_source", seed.get("image_source").getAsString());
        if (withRelated) {
            JsonArray related = new JsonArray();
            for (int id : a.related) related.add(json(articles.get(id - 1), uid, false));
            o.addProperty("related", related.toString());
        }
        return o;
    }

    /** Signed-out readers send uid "user" and cannot like. action "1" likes, "-1" unlikes. */
    private Reply like(JsonObject b) throws ApiError {
        Article a = article(b);
        String uid = need(b, "uid", "Sign in to like articles");
        if (uid.equals("user")) throw new ApiError("Sign in to like articles");
        String action = str(b, "action");
        if ("1".equals(action)) a.likers.add(uid);
        else if ("-1".equals(action)) a.likers.remove(uid);
        else throw new ApiError("Unknown action");
        return new Reply("OK", counters(a, uid));
    }

    // ---- horoscopes and signs ----

    private static int sign(JsonObject b) throws ApiError {
        return (int) number(b, "sign_id", 1, 12, "Unknown sign");
    }

    private static LocalDate date(JsonObject b) throws ApiError {
        try {
            return LocalDate.parse(need(b, "date", "Invalid date"), Store.DAY);
        } catch (DateTimeParseException e) {
            throw new ApiError("Invalid date");
        }
    }

    /**
     * The horoscope of sign (1..12) on date, the same text every time: main, couple and single
     * parts separated by "---", and four day ratings "1".."5". Its id is yyyyMMdd + the sign.
     */
    private JsonObject horoscope(int sign, LocalDate date) {
        Random r = new Random(date.toEpochDay() * 31 + sign);
        JsonObject texts = seed.getAsJsonObject("horoscope");
        List<String> main = new ArrayList<>();
        for (JsonElement e : texts.getAsJsonArray("main")) main.add(e.getAsString());
        Collections.shuffle(main, r);
        String text = main.get(0) + " " + main.get(1)
                + "\n---\n" + pick(texts.getAsJsonArray("couple"), r)
                + "\n---\n" + pick(texts.getAsJsonArray("single"), r);
        JsonObject resume = new JsonObject();
        for (String key : new String[]{"mood", "love", "money", "work"}) {
            resume.addProperty(key, String.valueOf(1 + r.nextInt(5)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", date.format(HOROSCOPE_ID) + String.format(Locale.ROOT, "%02d", sign));
        o.addProperty("sign_id", String.valueOf(sign));
        o.addProperty("date", date.format(Store.DAY));
        o.addProperty("horoscope", text);
        o.add("dayresume", resume);
        return o;
    }

    private static String pick(JsonArray list, Random r) {
        return list.get(r.nextInt(list.size())).getAsString();
    }

    private Reply horoscopeById(JsonObject b) throws ApiError {
        String id = need(b, "id", "Unknown horoscope");
        try {
            int sign = id.length() == 10 ? Integer.parseInt(id.substring(8)) : 0;
            if (sign < 1 || sign > 12) throw new ApiError("Unknown horoscope");
            return new Reply("OK", horoscope(sign, LocalDate.parse(id.substring(0, 8), HOROSCOPE_ID)));
        } catch (NumberFormatException | DateTimeParseException e) {
            throw new ApiError("Unknown horoscope");
        }
    }

    /** The 12 signs, ids 0 (Aquarius) to 11 (Capricorn), each with its compatible sign ids. */
    private JsonArray signs() {
        JsonArray list = new JsonArray();
        JsonArray names = seed.getAsJsonArray("signs");
        for (int i = 0; i < names.size(); i++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", String.valueOf(i));
            s.addProperty("label", names.get(i).getAsString());
            JsonArray compatibilities = new JsonArray();
            for (JsonElement c : compatibilities(i)) {
                JsonObject id = new JsonObject();
                id.addProperty("id", c.getAsString());
                compatibilities.add(id);
            }
            s.add("compatibilities", compatibilities);
            list.add(s);
        }
        return list;
    }

    private JsonArray compatibilities(int sign) {
        return seed.getAsJsonArray("compatibilities").get(sign).getAsJsonArray();
    }

    // ---- love test ----

    /**
     * Score 0..100 from the two names (letters only, case and order ignored). With both signs
     * (0..11) a compatible pair moves halfway up to 100, another pair loses a quarter.
     */
    private Reply loveTest(JsonObject b) throws ApiError {
        String first = need(b, "partner_male", "Both names are required").toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}]", "");
        String second = need(b, "partner_female", "Both names are required").toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}]", "");
        if (first.isEmpty() || second.isEmpty()) throw new ApiError("Both names are required");
        String pair = first.compareTo(second) < 0 ? first + "+" + second : second + "+" + first;
        int hash = 7;
        for (char c : pair.toCharArray()) hash = hash * 31 + c;
        int score = Math.floorMod(hash ^ (hash >>> 11), 101);
        if (!Store.blank(str(b, "sign_male")) && !Store.blank(str(b, "sign_female"))) {
            int a = (int) number(b, "sign_male", 0, 11, "Unknown sign");
            int c = (int) number(b, "sign_female", 0, 11, "Unknown sign");
            boolean match = a == c || compatibilities(a).contains(new JsonPrimitive(c));
            score = match ? (score + 100) / 2 : score * 3 / 4;
        }
        JsonObject data = new JsonObject();
        data.addProperty("score", score);
        data.addProperty("love_message", seed.getAsJsonArray("love_messages").get(Math.min(4, score / 20)).getAsString());
        return new Reply("OK", data);
    }

    // ---- cards ----

    private Reply cards(JsonObject b) throws ApiError {
        int limit = (int) number(b, "limit", 1, 100, "Invalid limit");
        int offset = (int) number(b, "offset", 0, Integer.MAX_VALUE, "Invalid offset");
        JsonArray all = seed.getAsJsonArray("cards");
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            JsonObject card = new JsonObject();
            card.addProperty("id", String.valueOf(i + 1));
            card.addProperty("card", store.url(all.get(i).getAsJsonArray().get(0).getAsString()));
            card.addProperty("text_color", all.get(i).getAsJsonArray().get(1).getAsString());
            page.add(card);
        }
        return new Reply("OK", page);
    }

    // ---- game ----

    /**
     * "size" truths and "size" dares of "level" (2..4), or fewer, leaving out the played "ids"; a type
     * whose questions have all been played starts over. With custom_questions "1" the owner's own
     * questions of the matching level (game level - 1) join the pool.
     */
    JsonArray startGame(JsonObject b, Store.User owner) throws ApiError {
        int level = (int) number(b, "level", 2, 4, "Unknown level");
        int size = (int) number(b, "size", 1, 50, "Invalid size");
        Set<Long> played = new HashSet<>();
        String ids = str(b, "ids") == null ? "" : str(b, "ids");
        for (String part : ids.split("[^0-9]+")) if (!part.isEmpty()) played.add(Long.parseLong(part));
        List<Question> pool = new ArrayList<>();
        for (Question q : questions) if (q.level == level) pool.add(q);
        if ("1".equals(str(b, "custom_questions")) && owner != null) {
            for (Question q : owner.questions) if (q.level == level - 1) pool.add(q);
        }
        JsonArray out = new JsonArray();
        for (int type = 1; type <= 2; type++) {
            List<Question> fresh = new ArrayList<>(), all = new ArrayList<>();
            for (Question q : pool) {
                if (q.type != type) continue;
                all.add(q);
                if (!played.contains(q.id)) fresh.add(q);
            }
            List<Question> from = fresh.isEmpty() ? all : fresh;
            Collections.shuffle(from, random);
            for (int i = 0; i < from.size() && i < size; i++) out.add(from.get(i).json());
        }
        return out;
    }
}
