/*
 * Reports a completed item to the server from a background thread and broadcasts the returned
 * views data as a ViewsEvent. doInBackground builds a three-value body with
 * createReadArticleTaskJSON and sends it to read-article.php. It packs the status code and parsed
 * JSON into an APIResponse, which AsyncTask passes to onPostExecute on the main thread. Only
 * responses that pass RequestHelper.isResponseValid produce an event, so subscribers hear nothing
 * otherwise.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.ViewsEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCompletedTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public GameCompletedTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... params) {
        // At least three params are required. An index error here is thrown outside the try, so it
        // is not caught below.
        String json = jsonHelper.createReadArticleTaskJSON(params[0], params[1], params[2]);
        // This default is returned when connectionHelper yields null, or when a caught exception
        // happens before the parsed response is assigned.
        APIResponse response = new APIResponse(0, "");
        HttpURLConnection connection = null;

        try {

            URLFactory urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "read-article.php");
            connection = apiWrapper.connectionHelper(urlFactory, json);
            if (connection != null) {

                //Send request
                int responseCode = connection.getResponseCode();
                String responseString = apiWrapper.readResponseData(connection);
                JSONObject jsonResponse = apiWrapper.stringToJSONObject(responseString);
                // The parsed response is assigned before the stream close, so an IOException from
                // closing still returns it rather than the default.
                response = new APIResponse(10, responseCode, jsonResponse);

                //Close the input stream
                connection.getInputStream().close();
            }
        } catch (JSONException | IOException | NullPointerException jsonException) {
            // the default empty response is returned
        } finally {
            // Runs on every path out of the try, including after caught exceptions. The null check
            // covers a connection that was never opened.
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
            // Stays null unless the status is 200 or 201 and the body reports success. Every event
            // without success therefore carries null views.
            JSONObject viewsJSON = null;

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    viewsJSON = response.getViews();
                }
                this.eventBus.post(new ViewsEvent(response.isSuccess(), response.getMessage(), viewsJSON));
            } else {
                // For non-2xx statuses the body's own success flag is passed through. A 404 whose
                // body reports success posts success=true with null views.
                this.eventBus.post(new ViewsEvent(response.isSuccess(), response.getMessage(), viewsJSON));
            }
        }
    }
}
