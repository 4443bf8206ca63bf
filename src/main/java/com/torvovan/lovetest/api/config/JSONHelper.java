/*
 * Builds request bodies as JSON text. Each create method puts its keys into the json object given
 * to the constructor and returns that object's string form, or "{}" from createEmptyJSON when a
 * put throws JSONException. Every method writes into the same object, so calling two methods on
 * one instance merges their keys. For example, createLoginTaskJSON("t") followed by
 * createCardsTaskJSON("10","0") returns an object holding token, limit and offset. In org.json a
 * put with a null value removes the key, so null arguments or absent map entries leave that key
 * out of the body.
 */
package com.torvovan.lovetest.api.config;

import com.torvovan.lovetest.model.HoroscopeModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    /**
     * Shared by every create method and never cleared, so keys from earlier calls remain.
     */
    public JSONObject json;
    /**
     * Matches the literal "date" key written by createHoroscopeTaskJSON and createWatchJSON.
     */
    public static final String DATE_KEY = "date";

    /**
     * Keeps the given object itself, so a caller that still holds it sees every key the create
     * methods add.
     */
    public JSONHelper(JSONObject json) {
        this.json = json;
    }

    /**
     * Horoscope body for one date and sign, with sign sent under "sign_id". If a put throws, the
     * keys already added stay in json even though "{}" is returned.
     */
    public String createHoroscopeTaskJSON(String date, String language, String sign){

        try {
            json.put("date", date);
            json.put("language", language);
            json.put("sign_id", sign);
        } catch (JSONException e) {
            return createEmptyJSON();
        }

        return json.toString();
    }

    /**
     * Overload keyed by id instead of date and sign. Because json is shared, using both overloads
     * on one instance sends date, language, sign_id and id together.
     */
    public String createHoroscopeTaskJSON(String id, String language) {
        try {
            json.put("id", id);
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * args must map "gender" to decimal integer text, which is sent as a number. A missing or
     * non-numeric gender makes parseInt throw NumberFormatException, which escapes the
     * JSONException catch. Other missing entries are simply left out of the body.
     */
    public String createSignupTaskJSON(HashMap<String, String> args) {
        try {
            json.put("token", args.get("token"));
            json.put("provider", args.get("provider"));
            json.put("fullname", args.get("fullname"));
            json.put("email", args.get("email"));
            json.put("image", args.get("image"));
            json.put("language", args.get("language"));
            json.put("gender", Integer.parseInt(args.get("gender")));
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createLoginTaskJSON(String token) {
        try {
            json.put("token", token);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * usertime is passed through as text; no time formatting happens here.
     */
    public String createCurrentUserTaskJSON(String token, String pushToken, String usertime, String language) {
        try {
            json.put("token", token);
            json.put("push_token", pushToken);
            json.put("usertime", usertime);
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * limit and offset are sent as strings, not numbers, e.g. {"limit":"20","offset":"40"}.
     */
    public String createCardsTaskJSON(String limit, String offset) {
        try {
            json.put("limit", limit);
            json.put("offset", offset);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * Arguments arrive in partner, partner, sign, sign order but pair by index: partner1 and sign1
     * go to the male keys, partner2 and sign2 to the female keys. device_type is always the fixed
     * text "phone".
     */
    public String createLoveTestTaskJSON(String testType, String language, String partner1, String partner2, String sign1, String sign2) {
        try {
            json.put("zz_lv_test_xx", testType);
            json.put("language", language);
            json.put("sign_male", sign1);
            json.put("partner_male", partner1);
            json.put("sign_female", sign2);
            json.put("partner_female", partner2);
            json.put("device_type", "phone");
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * Fallback body returned by each create method when a put throws.
     */
    public String createEmptyJSON() {
        return "{}";
    }

    /**
     * Copies six HoroscopeModel values under fixed keys. Their JSON types follow whatever the
     * getters return.
     */
    public String createWatchJSON(HoroscopeModel h) {
        try {
            json.put("horoscope", h.getHoroscope());
            json.put("date", h.getDate());
            json.put("love", h.getLoveRating());
            json.put("coupleHoroscope",h.getCoupleHoroscope());
            json.put("singleHoroscope", h.getSingleHoroscope());
            json.put("sign", h.getSign());
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createUpdateProfileTaskJSON(HashMap<String,String> args) {
        try {
            json.put("token", args.get("token"));
            json.put("fullname", args.get("fullname"));
            // Same gender rule as createSignupTaskJSON.
            json.put("gender", Integer.parseInt(args.get("gender")));
            // When args has no "sign" entry, the put receives null, which removes sign_id from the
            // body rather than sending it.
            json.put("sign_id", args.containsKey("sign") ? args.get("sign") : null);
            json.put("language", args.get("language"));
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createCategoriesTaskJSON(String language) {
        try {
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createFeedTaskJSON(String uid, String language, String last_id) {
        try {
            json.put("last_id", last_id);
            json.put("language", language);
            json.put("uid", uid);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createFeedSearchTaskJSON(String uid, String language, String category, String query) {
        try {
            json.put("query", query);
            json.put("category", category);
            json.put("language", language);
            json.put("uid", uid);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * articles is put as a single string value, not as a JSON array.
     */
    public String createBookmarkedTaskJSON(String uid, String articles, String language) {
        try {
            json.put("uid", uid);
            json.put("articles", articles);
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * Sends the same three keys as createArticleTaskJSON but takes article first and uid last.
     * Swapping the two strings sends each value under the other's key.
     */
    public String createReadArticleTaskJSON(String article, String language, String uid) {
        try {
            json.put("id", article);
            json.put("language", language);
            json.put("uid", uid);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createArticleTaskJSON(String uid, String article, String language) {
        try {
            json.put("uid", uid);
            json.put("id", article);
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * togethersince is passed through as text with no date parsing.
     */
    public String createUpdatePartnerTaskJSON(HashMap<String, String> args) {
        try {
            json.put("token", args.get("token"));
            json.put("partner", args.get("partner"));
            json.put("togethersince", args.get("togethersince"));
            json.put("language", args.get("language"));

        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }


    /**
     * Throws NumberFormatException when gender is not integer text, as createSignupTaskJSON does.
     */
    public String createFinishRegistrationTaskJSON(HashMap<String, String> args) {

        try {
            json.put("token", args.get("token"));
            json.put("fullname", args.get("fullname"));
            json.put("gender", Integer.parseInt(args.get("gender")));
            json.put("language", args.get("language"));
        } catch (JSONException e) {
            return createEmptyJSON();
        }

        return json.toString();
    }

    public String createEmailLoginTaskJSON(String email, String password) {
        try {
            json.put("email", email);
            json.put("password", password);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createLikeArticleTaskJSON(String uid, String articleId, String language, String action) {
        try {
            json.put("id", articleId);
            json.put("language", language);
            json.put("uid", uid);
            json.put("action", action);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createUpdatePhotoTaskJSON(String id, String uid, String photo, String language) {
        try {
            json.put("id", id);
            json.put("uid", uid);
            json.put("photo", photo);
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createMemoriesTaskJSON(String token, String order, String limit, String offset, String language) {
        try {
            json.put("token", token);
            json.put("language", language);
            json.put("order", order);
            json.put("limit", limit);
            json.put("offset", offset);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * The created argument is sent under "at", while createUpdateMemoryTaskJSON sends both "at"
     * and "created".
     */
    public String createAddMemoryTaskJSON(String token, String post, String created, String language) {
        try {
            json.put("token", token);
            json.put("language", language);
            json.put("post", post);
            json.put("at", created);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * image goes under "filename" and id under "memory_id".
     */
    public String createAddMemoryImageTaskJSON(String token, String id, String image, String url, String language) {
        try {
            json.put("token", token);
            json.put("language", language);
            json.put("memory_id", id);
            json.put("filename", image);
            json.put("url", url);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createUpdateMemoryTaskJSON(String token, String id, String post, String at, String created, String language) {
        try {
            json.put("token", token);
            json.put("memory_id", id);
            json.put("post", post);
            json.put("at", at);
            json.put("created", created);
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createDeleteMemoryTaskJSON(String token, String id, String language) {
        try {
            json.put("token", token);
            json.put("language", language);
            json.put("memory_id", id);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createAddSpecialDayTaskJSON(String token, String label, String day, String language) {
        try {
            json.put("token", token);
            json.put("language", language);
            json.put("label", label);
            json.put("day", day);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * Unlike the add and list special-day bodies, this one sends no language key.
     */
    public String createDeleteSpecialDayTaskJSON(String token, String id) {
        try {
            json.put("token", token);
            json.put("special_day_id", id);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createSpecialDaysTaskJSON(String token, String language) {
        try {
            json.put("token", token);
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createNewSessionTaskJSON(String language) {
        try {
            json.put("language", language);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * limit is sent under "size", template under "ids" and custom under "custom_questions", each
     * as a string.
     */
    public String createStartGameTaskJSON(String token, String level, String limit, String language, String template, String custom) {
        try {
            json.put("token", token);
            json.put("level", level);
            json.put("size", limit);
            json.put("language", language);
            json.put("ids", template);
            json.put("custom_questions", custom);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * question_id is put as an int, so it appears unquoted, e.g. "question_id":7.
     */
    public String createGameCompletedTaskJSON(String token, int id) {
        try {
            json.put("token", token);
            json.put("question_id", id);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * Reads only token and language from args; other entries are ignored.
     */
    public String createDeleteAccountTaskJSON(HashMap<String, String> args) {
        try {
            json.put("token", args.get("token"));
            json.put("language", args.get("language"));
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createPasswordResetTaskJSON(HashMap<String, String> args) {
        try {
            json.put("email", args.get("email"));
            json.put("language", args.get("language"));
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * The language argument is written under "level" and section under "type"; the body holds no
     * "language" key.
     */
    public String createAddCustomQuestionTaskJSON(String token, String language, String section, String text) {
        try {
            json.put("token", token);
            json.put("level", language);
            json.put("type", section);
            json.put("question", text);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    public String createDeleteCustomQuestionTaskJSON(String token, String questionId) {
        try {
            json.put("token", token);
            json.put("question_id", questionId);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }

    /**
     * Sends only the token, though on a reused instance earlier keys go along too.
     */
    public String createCustomQuestionsTaskJSON(String token) {
        try {
            json.put("token", token);
        } catch (JSONException e) {
            return createEmptyJSON();
        }
        return json.toString();
    }
}
