/*
 * Signs a user in with a token and routes the result either to the signed-in flow or to
 * registration completion. doInBackground stores the token in a field, sends it to login.php and
 * wraps the reply in an APIResponse. onPostExecute, which AsyncTask runs on the main thread after
 * doInBackground, reads that stored token back. A successful login whose user has gender -1 posts
 * a FinishRegistrationEvent, carrying a fullname and token HashMap of the kind
 * FinishRegistrationTask takes, instead of a SignedInEvent. Every other outcome, including an
 * invalid response, posts a SignedInEvent.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.FinishRegistrationEvent;
import com.torvovan.lovetest.api.events.SignedInEvent;
import com.torvovan.lovetest.model.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs those two in that order,
     * so the value read is the token that was sent; it stays empty until the task executes.
     */
    public String token = "";

    public LoginTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... params) {
        // Stored so the registration path in onPostExecute can forward the same token in its
        // HashMap.
        this.token = params[0];

        String json = jsonHelper.createLoginTaskJSON(params[0]);
        // This default is returned when no connection is made, or when a caught exception happens
        // before the parsed response is assigned.
        APIResponse response = new APIResponse(0, "");
        HttpURLConnection connection = null;

        try {

            URLFactory urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "login.php");
            connection = apiWrapper.connectionHelper(urlFactory, json);
            if (connection != null) {

                //Send request
                int responseCode = connection.getResponseCode();
                String responseString = apiWrapper.readResponseData(connection);
                JSONObject jsonResponse = apiWrapper.stringToJSONObject(responseString);
                // Uses the same leading value 5 as FinishRegistrationTask. It is assigned before
                // the close, so a failing close still returns it.
                response = new APIResponse(5, responseCode, jsonResponse);

                //Close the input stream
                connection.getInputStream().close();
            }
        } catch (JSONException | IOException | NullPointerException jsonException) {
            // the default empty response is returned
        } finally {
            // Disconnects after success and after caught exceptions. Connection is null only if it
            // was never obtained.
            if (connection != null) {
                //Disconnect the connection
                connection.disconnect();
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {
        if (RequestHelper.isResponseValid(response)) { //Checks that the response is valid

            int responseCode = response.getStatusCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    User user = response.getUSer();
                    // A gender of -1 means the registration has not been finished yet
                    if (user.getGender() == -1) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("fullname", user.getFullname());
                        hashMap.put("token", token);
                        // These two posts go to EventBus.getDefault(), not the injected eventBus.
                        // The FinishRegistrationEvent is posted first, then an ErrorEvent carrying
                        // the server's message.
                        EventBus.getDefault().post(new FinishRegistrationEvent(hashMap));
                        EventBus.getDefault().post(new ErrorEvent(response.getMessage()));
                    } else {
                        // A SignedInEvent with success=true is posted only here: a 2xx status, a
                        // success body, and a gender other than -1.
                        this.eventBus.post(new SignedInEvent(response.isSuccess(), response.getMessage(), user));
                    }
                } else
                    this.eventBus.post(new SignedInEvent(false, response.getMessage(), null));

            } else
                this.eventBus.post(new SignedInEvent(false, response.getMessage(), null));
        } else {
            // An invalid response posts failure with an empty message and does not read a message
            // from the response.
            this.eventBus.post(new SignedInEvent(false, "", null));
        }
    }
}
