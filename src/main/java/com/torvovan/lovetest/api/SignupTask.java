/*
 * Registers a user by sending a string map as JSON to register.php and posts a SignedInEvent with
 * the result. doInBackground converts the first map with JSONHelper and uses APIWrapper for the
 * connection, reading and parsing. It returns an APIResponse holding the status code and JSON.
 * onPostExecute runs on the main thread with that value and posts exactly one event on every path.
 * The User object is attached only when the server reports success.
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses HashMap varargs; only the first map is read.
 */
public class SignupTask extends AsyncTask<HashMap<String,String>, Void, APIResponse> {
    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;


    public SignupTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());

    }

    @Override
    public APIResponse doInBackground(HashMap<String, String>... strings) {
        // With no argument this throws before the try, so it escapes doInBackground.
        String json = jsonHelper.createSignupTaskJSON( strings[0]);

        // Returned unchanged if no connection is opened or a caught exception comes before the
        // response is rebuilt.
        APIResponse response = new APIResponse(0, "");
        HttpURLConnection con = null;
        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "register.php");
            con = apiWrapper.connectionHelper(url, json);
            if (con != null) {
                int responseCode = con.getResponseCode();
                String data = apiWrapper.readResponseData(con);
                JSONObject result = apiWrapper.stringToJSONObject(data);
                response = new APIResponse(5, responseCode, result);
                InputStream responseStream = con.getInputStream();
                // Response is already assigned when this runs, so a thrown IOException leaves the
                // parsed reply to be returned.
                responseStream.close();
            }
        } catch (JSONException | IOException | NullPointerException ex) {
            // keep the default response
        } finally {
            //close the connection

            if (con != null)
                con.disconnect();
        }

        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {
        if (RequestHelper.isResponseValid(response)) {
            switch (response.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    // A 200 or 201 may still report failure in its body; then the event carries
                    // the message and a null user.
                    if(response.isSuccess()){
                        User user = response.getUSer();
                        eventBus.post(new SignedInEvent(response.isSuccess(), response.getMessage(),user));
                    }else{
                        eventBus.post(new SignedInEvent(false, response.getMessage(),null));
                    }
                    break;
                default:
                    // Any other status code is a failure with the server message.
                    eventBus.post(new SignedInEvent(false, response.getMessage(),null));
                    break;
            }
        } else {
            // A rejected response still posts a failure, with an empty message.
            eventBus.post(new SignedInEvent(false, "",null));
        }
    }
}
