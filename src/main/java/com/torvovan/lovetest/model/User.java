/*
 * Keeps the signed-in user's profile as a process-wide singleton, backed by a JSON string under
 * the key user in the private lovetest preferences. getInstance with a Context lazily parses that
 * string with Gson on first use, updateUser writes a new string and reparses it, and clearUser
 * removes both the stored string and the cached object. The Context-free getInstance only returns
 * what one of those paths, or setInstance, has already put in the static field.
 */
package com.torvovan.lovetest.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class User {
    /**
     * Shared cache for every caller; null means no user is loaded.
     */
    private static User instance;
    /**
     * Each SerializedName maps a field to its JSON key, so last_connection and created_at in the
     * stored string fill lastConnection and createdAt.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("provider")
    private String provider;
    @SerializedName("uid")
    private String uid;
    @SerializedName("fullname")
    private String fullname;
    @SerializedName("email")
    private String email;
    @SerializedName("gender")
    private int gender;
    @SerializedName("image")
    private String image;
    @SerializedName("sign")
    private Integer sign;
    @SerializedName("partner")
    private String partner;
    @SerializedName("togethersince")
    private String togethersince;
    @SerializedName("last_connection")
    private String lastConnection;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("active")
    private int active;
    @SerializedName("isLoggedIn")
    private boolean isLoggedIn;

    /**
     * Removes the stored JSON asynchronously via apply and drops the cache, so the next
     * getInstance(Context) finds an empty string and returns null.
     */
    public static void clearUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("lovetest", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("user").apply();
        instance = null;
    }

    /**
     * Synchronized so two callers of this method cannot both parse and assign the first instance;
     * once instance is set, later calls return it without reading preferences.
     */
    public static synchronized User getInstance(Context context) {
        if (instance == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("lovetest", Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                String userJsonString = sharedPreferences.getString("user", "");
                try {
                    // The empty-string default from getString means no user was saved, so instance
                    // stays null.
                    if (userJsonString != null && !userJsonString.isEmpty()) {
                        Gson gson = new Gson();
                        instance = gson.fromJson(userJsonString, User.class);
                    } else {
                        instance = null;
                    }
                } catch (Exception e) {
                    // If deserialization fails, clear the stored user
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // A stored string that Gson cannot parse is deleted so later calls do not
                    // retry it; instance stays null and null is returned.
                    editor.remove("user");
                    editor.apply();
                }
            }
        }
        return instance;
    }

    /**
     * Does no loading: returns null until getInstance(Context), updateUser or setInstance has
     * filled the cache.
     */
    public static User getInstance() {
        return instance;
    }

    public static void setInstance(User instance) {
        User.instance = instance;
    }

    /**
     * Writes the string to preferences before parsing it, so storage holds the new value even if
     * parsing fails. An empty string clears the cache; if Gson throws, the exception is swallowed
     * and the previous instance stays cached.
     */
    public static void updateUser(Context context, String userJsonString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("lovetest", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user", userJsonString);
        editor.apply();
        // Update the singleton instance
        try {
            if (userJsonString.isEmpty()) {
                instance = null;
            } else {
                Gson gson = new Gson();
                instance = gson.fromJson(userJsonString, User.class);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    public int getActive() {
        return active;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEmail() {
        return email;
    }

    public String getFullname() {
        return fullname;
    }

    public int getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLastConnection() {
        return lastConnection;
    }

    public String getPartner() {
        return partner;
    }

    public String getProvider() {
        return provider;
    }

    public Integer getSign() {
        return sign;
    }

    public String getTogethersince() {
        return togethersince;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Only an active value of exactly 1 counts as active.
     */
    public boolean isActive() {
        return active == 1;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastConnection(String lastConnection) {
        this.lastConnection = lastConnection;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }

    public void setTogethersince(String togethersince) {
        this.togethersince = togethersince;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Lists every field, email included, on one line.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", provider='" + provider + '\'' +
                ", uid='" + uid + '\'' +
                ", fullname='" + fullname + '\'' +
                ", email='" + email + '\'' +
                ", gender=" + gender +
                ", image='" + image + '\'' +
                ", sign=" + sign +
                ", partner='" + partner + '\'' +
                ", togethersince='" + togethersince + '\'' +
                ", lastConnection='" + lastConnection + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", active=" + active +
                ", isLoggedIn=" + isLoggedIn +
                '}';
    }
}
