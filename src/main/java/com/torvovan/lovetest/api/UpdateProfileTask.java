/*
 * Sends profile fields from a string map to update-profile.php off the main thread and reports the
 * result as a ProfileUpdatedEvent. The request path matches UpdateProfileNameTask: same endpoint,
 * same JSONHelper call, same reply handling. Only the event class that subscribers receive
 * differs. doInBackground builds and posts the body and wraps the status and reply in an
 * APIResponse. onPostExecute runs on the main thread and posts one event on every path.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.ProfileUpdatedEvent;
import com.torvovan.lovetest.model.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileTask extends AsyncTask<HashMap<String, String>, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public UpdateProfileTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(HashMap<String, String>... args) {
        HttpURLConnection con = null;
        // Only args[0] is used, and it is read before the try, so calling execute with no map
        // throws rather than returning the placeholder.
        String json = jsonHelper.createUpdateProfileTaskJSON(args[0]);
        // Returned as is when connectionHelper gives null or an exception interrupts the request
        // before the real response is built.
        APIResponse response = new APIResponse(0, "");
        URLFactory urlFactory;

        try {
            urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "update-profile.php");
            con = apiWrapper.connectionHelper(urlFactory, json);

            if (con != null) {
                int status = con.getResponseCode();
                String result = apiWrapper.readResponseData(con);
                JSONObject jsonResult = apiWrapper.stringToJSONObject(result);
                response = new APIResponse(5, status, jsonResult);
                // For an error status HttpURLConnection.getInputStream throws IOException, but
                // response was set on the line above, so the error reply is kept.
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
        // An invalid response posts a failed event with a null user.
        if (RequestHelper.isResponseValid(response)) {
            statusCode = response.getStatusCode();
            // 200 and 201 are both accepted. Within them, the server's success flag decides
            // whether the User from getUSer is attached.
            if (statusCode == 200 || statusCode == 201) {
                if (response.isSuccess()) {
                    User user = response.getUSer();
                    eventBus.post(new ProfileUpdatedEvent(response.isSuccess(), response.getMessage(), user));
                } else {
                    eventBus.post(new ProfileUpdatedEvent(false, response.getMessage(), null));
                }
            } else {
                eventBus.post(new ProfileUpdatedEvent(false, response.getMessage(), null));
            }
        } else {
            eventBus.post(new ProfileUpdatedEvent(false, response.getMessage(), null));
        }
    }
}
