/*
 * Turns one server reply into a typed holder. The first constructor reads the "success" and
 * "message" keys, then uses the caller's type code to copy the "data" value into the one matching
 * field. The second constructor builds a failed result from only a status code and text. Callers
 * read results through getters that return each field as stored, except getUSer, which maps the
 * user object to a User with Gson. Fields for other type codes stay null, so a getter that does
 * not match the request type returns null.
 */
package com.torvovan.lovetest.api.config;

import com.google.gson.Gson;
import com.torvovan.lovetest.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {

    /**
     * Request kinds passed as type to the first constructor. Each one selects which field takes
     * "data" and whether that value is read as an array or an object. The switch only compares
     * these values, so they must stay distinct.
     */
    public static final int SIGNS = 0;
    public static final int HOROSCOPE = 1;
    public static final int CARDS = 2;
    public static final int LOVETEST = 3;
    public static final int DAILY_HOROSCOPE = 4;
    public static final int USER = 5;
    public static final int ARTICLES = 6;
    public static final int CATEGORIE = 7;
    public static final int ARTICLE = 8;
    public static final int EMPTY = 9;
    public static final int VIEWS = 10;
    public static final int LIKES = 11;
    public static final int ADD_MEMORY = 12;
    public static final int ADD_MEMORY_IMAGE = 13;
    public static final int UPDATE_MEMORY = 14;
    public static final int MEMORIES = 15;
    public static final int TOGETHER_SINCE_BG = 16;
    public static final int ADD_SPECIAL_DAY = 17;
    public static final int SPECIAL_DAYS = 18;
    public static final int DELETE_SPECIAL_DAY = 19;
    public static final int NEW_SESSION = 20;
    public static final int GAME_QUESTIONS = 21;
    public static final int ADD_CUSTOM_QUESTION = 22;
    public static final int DELETE_CUSTOM_QUESTION = 23;

    public boolean success;
    public int statusCode;
    public String message;
    public JSONArray cards;
    public JSONArray signs;
    public JSONArray horoscope;
    public JSONObject loveTest;
    public JSONObject dailyHoroscope;
    public JSONObject user;
    public JSONArray articles;
    public JSONArray categories;
    public JSONArray specialDays;
    public JSONObject article;
    public JSONObject views;
    public JSONObject likes;
    public JSONObject addMemory;
    public JSONObject memoryImage;
    public JSONArray memories;
    public JSONObject specialDay;
    public String backgroundUrl;
    public JSONObject session;
    public JSONArray gameQuestions;
    public JSONObject customQuestion;

    /**
     * json must be the full reply object. A JSONException is caught and logged, not thrown, so a
     * reply missing a key gives a partly filled object. For example, with no "message" key,
     * success is already set but message and every payload field stay null.
     */
    public APIResponse(int type, int statusCode, JSONObject json){

        // Set before the try so the HTTP status survives any parse failure.
        this.statusCode = statusCode;

        try {
            // The value is read as text and parsed as an integer, so "1" gives true and "0" or "2"
            // give false. Text that is not an integer throws NumberFormatException, which the
            // JSONException catch does not handle.
            success = Integer.parseInt(json.getString("success")) == 1;
            message = json.getString("message");

            switch (type) {
                case SIGNS:
                    signs = json.getJSONArray("data");
                    break;
                case HOROSCOPE:
                    horoscope = json.getJSONArray("data");
                    break;
                case CARDS:
                    this.cards = json.getJSONArray("data");
                    break;
                case LOVETEST:
                    loveTest = json.getJSONObject("data");
                    break;
                case DAILY_HOROSCOPE:
                    dailyHoroscope = json.getJSONObject("data");
                    break;
                case USER:
                    user = json.getJSONObject("data");
                    break;
                case ARTICLES:
                    articles = json.getJSONArray("data");
                    break;
                case CATEGORIE:
                    categories = json.getJSONArray("data");
                    break;
                case ARTICLE:
                    article = json.getJSONObject("data");
                    break;

                // No payload is read; only success and message are filled.
                case EMPTY:
                    break;

                case VIEWS:
                    views = json.getJSONObject("data");
                    break;

                case LIKES:
                    likes = json.getJSONObject("data");
                    break;

                case ADD_MEMORY:
                    addMemory = json.getJSONObject("data");
                    break;

                case ADD_MEMORY_IMAGE:
                    memoryImage = json.getJSONObject("data");
                    break;

                // As with EMPTY, the reply's data is not kept.
                case UPDATE_MEMORY:

                    break;

                case MEMORIES:
                    memories = json.getJSONArray("data");
                    break;

                case TOGETHER_SINCE_BG:
                    // The URL sits one level down, so the reply must look like
                    // {"data":{"url":...}}. A missing url key throws and leaves backgroundUrl
                    // null.
                    backgroundUrl = json.getJSONObject("data").getString("url");
                    break;
                case ADD_SPECIAL_DAY:
                    specialDay = json.getJSONObject("data");
                    break;

                case SPECIAL_DAYS:
                    specialDays = json.getJSONArray("data");
                    // This line runs only after getJSONArray succeeded, so "data" is an array.
                    // optJSONObject then returns null instead of throwing, and specialDay ends up
                    // null.
                    specialDay = json.optJSONObject("data");
                    break;
                case DELETE_SPECIAL_DAY:
                    specialDay = json.getJSONObject("data");
                    break;
                case NEW_SESSION:
                    session = json.getJSONObject("data");
                    break;
                case GAME_QUESTIONS:
                    gameQuestions = json.getJSONArray("data");
                    break;

                case ADD_CUSTOM_QUESTION:
                    customQuestion = json.getJSONObject("data");
                    break;
                // Shares customQuestion with ADD_CUSTOM_QUESTION, so the two results differ only
                // by the type the caller passed.
                case DELETE_CUSTOM_QUESTION:
                    customQuestion = json.getJSONObject("data");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a failure result without a body. success is false and every payload field stays null.
     */
    public APIResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
        this.success = false;
    }

    public JSONArray getCards() {
        return cards;
    }

    public JSONArray getSigns() {
        return signs;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONArray getHoroscope() {
        return horoscope;
    }

    public JSONObject getLoveTest() {
        return loveTest;
    }

    public JSONObject getDailyHoroscope() {
        return dailyHoroscope;
    }

    /**
     * Deserializes the stored user JSON into a new User on every call, so changing a returned User
     * does not touch the stored JSON or later results. Returns null when the reply carried no user
     * object.
     */
    public User getUSer() {

        User mUser = null;

        if (user != null) {
            mUser = new Gson().fromJson(user.toString(), User.class);
        }

        return mUser;
    }

    public JSONArray getArticles() {
        return articles;
    }

    public JSONArray getCategories() {
        return categories;
    }

    public JSONObject getArticle() {
        return article;
    }

    public JSONObject getViews() {
        return views;
    }

    public JSONObject getLikes() {
        return likes;
    }

    public JSONObject getAddMemory() {
        return addMemory;
    }

    public JSONObject getMemoryImage() {
        return memoryImage;
    }

    public JSONArray getMemories() {
        return memories;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public JSONObject getSpecialDay() {
        return specialDay;
    }

    public JSONArray getSpecialDays() {
        return specialDays;
    }

    public JSONObject getSession() {
        return session;
    }

    public JSONArray getGameQuestions() {
        return gameQuestions;
    }

    public JSONObject getCustomQuestion() {
        return customQuestion;
    }
}
