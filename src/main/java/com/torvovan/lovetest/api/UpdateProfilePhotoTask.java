/*
 * Sends a profile photo value to update-profile-photo.php on a background thread and reports the
 * result as a ProfilePhotoUpdatedEvent. doInBackground picks four named entries from the argument
 * map and turns them into a JSON body. It posts that body and wraps the status and parsed reply in
 * an APIResponse for onPostExecute on the main thread. Unlike the other profile tasks here, an
 * invalid response posts no event at all.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.ProfilePhotoUpdatedEvent;
import com.torvovan.lovetest.model.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfilePhotoTask extends AsyncTask<HashMap<String, String>, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public UpdateProfilePhotoTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(HashMap<String, String>... args) {
        HttpURLConnection con = null;
        // The map should hold the keys id, uid, photo and language. HashMap.get returns null for
        // any missing key, and that null is passed straight to the JSON builder. This runs before
        // the try, so a missing map throws uncaught.
        String json = jsonHelper.createUpdatePhotoTaskJSON(args[0].get("id"),
                args[0].get("uid"), args[0].get("photo"), args[0].get("language"));
        // Placeholder, returned when connectionHelper gives null or an exception is thrown before
        // the real response is built.
        APIResponse response = new APIResponse(0, "");
        URLFactory urlFactory;

        try {
            urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "update-profile-photo.php");
            con = apiWrapper.connectionHelper(urlFactory, json);

            if (con != null) {

                int status = con.getResponseCode();
                String result = apiWrapper.readResponseData(con);
                JSONObject jsonResult = apiWrapper.stringToJSONObject(result);
                response = new APIResponse(5, status, jsonResult);
                // An error status makes getInputStream throw IOException, but response is already
                // assigned, so onPostExecute still sees the server's status and message.
                con.getInputStream().close();
            }
        } catch (JSONException | IOException | NullPointerException e) {
            // the last built response is returned
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {
        int statusCode;
        // A valid 200 or 201 reply with the success flag carries the User. Any other status, or a
        // false flag, posts false with the server message and no user.
        if (RequestHelper.isResponseValid(response)) {
            statusCode = response.getStatusCode();
            if (statusCode == 200 || statusCode == 201) {
                if (response.isSuccess()) {
                    User user = response.getUSer();
                    eventBus.post(new ProfilePhotoUpdatedEvent(response.isSuccess(), response.getMessage(), user));
                } else {
                    eventBus.post(new ProfilePhotoUpdatedEvent(false, response.getMessage(), null));
                }
            } else {
                eventBus.post(new ProfilePhotoUpdatedEvent(false, response.getMessage(), null));
            }
        }
    }
}
