/*
 * Sends the registration-completion request on a background thread and reports the result as a
 * SignedInEvent on the injected bus. doInBackground turns the first HashMap into a JSON body,
 * sends it to finish-registration.php through APIWrapper, and wraps the status code and parsed
 * body in an APIResponse. AsyncTask then hands that object to onPostExecute on the main thread. A
 * response that fails RequestHelper.isResponseValid posts no event, so listeners hear back only
 * when the server answered.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.SignedInEvent;
import com.torvovan.lovetest.model.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishRegistrationTask extends AsyncTask<HashMap<String, String>, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    /**
     * Built in the constructor around a fresh JSONObject, so each task has its own helper for
     * building the request body.
     */
    public JSONHelper jsonHelper;

    public FinishRegistrationTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(HashMap<String, String>... params) {

        // Only params[0] is read, and any further maps passed to execute are ignored. Calling with
        // no map throws here, outside the try, so that exception is not caught below.
        String json = jsonHelper.createFinishRegistrationTaskJSON(params[0]);
        // This default is what comes back when connectionHelper returns null, or when a caught
        // exception happens before the parsed response is assigned.
        APIResponse response = new APIResponse(0, "");
        HttpURLConnection connection = null;
        try {

            URLFactory urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "finish-registration.php");
            connection = apiWrapper.connectionHelper(urlFactory, json);
            if (connection != null) {

                //Send request
                int responseCode = connection.getResponseCode();
                String responseString = apiWrapper.readResponseData(connection);
                JSONObject jsonResponse = apiWrapper.stringToJSONObject(responseString);
                // The parsed response is assigned before the stream is closed. If the close below
                // throws an IOException, this response is still returned instead of the default.
                response = new APIResponse(5, responseCode, jsonResponse);

                //Close the input stream
                connection.getInputStream().close();
            }
        } catch (JSONException | IOException | NullPointerException jsonException) {
            // the default empty response is returned
        } finally {
            // Runs on success and after any caught exception. The connection is still null here if
            // buildURL or connectionHelper failed or returned nothing.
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
            // Only 200 and 201 count as answered. For example, a 500 posts a failed SignedInEvent
            // with the server's message.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    User user = response.getUSer();
                    // A successful body without a user is still reported as a failure. As a
                    // result, every event whose success flag is true carries a non-null user.
                    if (user != null) {
                        this.eventBus.post(new SignedInEvent(response.isSuccess(), response.getMessage(), user));
                    } else
                        this.eventBus.post(new SignedInEvent(false, response.getMessage(), null));

                } else
                    this.eventBus.post(new SignedInEvent(false, response.getMessage(), null));
            } else
                this.eventBus.post(new SignedInEvent(false, response.getMessage(), null));
        }
    }
}
