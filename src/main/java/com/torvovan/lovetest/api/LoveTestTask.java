/*
 * Submits a love test in the background and delivers the server's result as a LoveTestEvent. Six
 * strings become the JSON body sent to lovetest.php, and the status code and parsed reply are
 * wrapped in an APIResponse. AsyncTask hands that response to onPostExecute on the main thread.
 * Each path of onPostExecute posts one event, and only a 2xx status whose body reports success
 * carries the result object.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.LoveTestEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveTestTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public LoveTestTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... params) {
        // Needs at least six params, in createLoveTestTaskJSON's order. Fewer throws here, outside
        // the try, so the exception is not caught below.
        String json = jsonHelper.createLoveTestTaskJSON(params[0], params[1], params[2], params[3], params[4], params[5]);
        // This default is returned when connectionHelper yields null, or when a caught exception
        // happens before the parsed response is assigned.
        APIResponse response = new APIResponse(0, "");
        HttpURLConnection connection = null;

        try {

            URLFactory urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "lovetest.php");
            connection = apiWrapper.connectionHelper(urlFactory, json);
            if (connection != null) {

                //Send request
                int responseCode = connection.getResponseCode();
                String responseString = apiWrapper.readResponseData(connection);
                JSONObject jsonResponse = apiWrapper.stringToJSONObject(responseString);
                // Assigned before the stream is closed, so an IOException from closing still
                // returns this parsed response.
                response = new APIResponse(3, responseCode, jsonResponse);

                //Close the input stream
                connection.getInputStream().close();
            }
        } catch (JSONException | IOException | NullPointerException jsonException) {
            // the default empty response is returned
        } finally {
            // Runs on every path out of the try. It skips the disconnect when no connection was
            // created.
            if (connection != null) {
                //Disconnect the connection
                connection.disconnect();
            }
        }


        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {
        // An invalid response posts a failed event with null data.
        if (RequestHelper.isResponseValid(response)) { //Checks that the response is valid
            int responseCode = response.getStatusCode();
            // Only 200 and 201 can carry a result. For example, a 500 reaches the else branch
            // below with null data.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    // Reached only after both the status check and the body's success flag have
                    // passed.
                    JSONObject horoscopeJSON = response.getLoveTest();
                    this.eventBus.post(new LoveTestEvent(response.isSuccess(), response.getMessage(), horoscopeJSON));
                } else
                    this.eventBus.post(new LoveTestEvent(response.isSuccess(), response.getMessage(), null));
            } else
                this.eventBus.post(new LoveTestEvent(response.isSuccess(), response.getMessage(), null));
        } else {
            this.eventBus.post(new LoveTestEvent(false, response.getMessage(), null));
        }
    }
}
