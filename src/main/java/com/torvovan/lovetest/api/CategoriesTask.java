/*
 * Fetches the articles for a category from categories.php in the background and publishes them as
 * a FeedLoadedEvent. A single input string becomes the JSON body. The status code and parsed reply
 * are wrapped in an APIResponse, and onPostExecute unpacks it on the main thread into a JSONArray
 * of articles. An event is posted only when the response passes isResponseValid.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.FeedLoadedEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public CategoriesTask(EventBus eventBus, APIWrapper APIWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = APIWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... values) {
        // Only the first value is used, so one string is the minimum input.
        String json = jsonHelper.createCategoriesTaskJSON(values[0]);

        HttpURLConnection connection = null;
        APIResponse response = new APIResponse(0, "");

        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl()+ "categories.php");

            connection = apiWrapper.connectionHelper(url, json);

            if (connection == null) {
                return response;
            }

            final int statusCode = connection.getResponseCode();
            final String data = apiWrapper.readResponseData(connection);
            final JSONObject object = apiWrapper.stringToJSONObject(data);

            response = new APIResponse(6, statusCode, object);
            // The stream is closed after the response is assigned, so a failing close does not
            // discard the parsed articles.
            connection.getInputStream().close();

        } catch (JSONException | IOException | NullPointerException e) {
            // on failure the default response is returned

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {

        // When isResponseValid rejects the response, no FeedLoadedEvent is posted at all, so a
        // subscriber gets no callback on that path.
        if (RequestHelper.isResponseValid(response)) {

            final int code = response.getStatusCode();

            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                // The articles array is present only when the success flag is true. Otherwise the
                // event carries null alongside the server message.
                final JSONArray articles = response.isSuccess() ? response.getArticles() : null;
                eventBus.post(new FeedLoadedEvent(response.isSuccess(), response.getMessage(), articles));

            } else {
                // A status other than 200 or 201 forwards the response's success flag unchanged,
                // always with null articles.
                eventBus.post(new FeedLoadedEvent(response.isSuccess(), response.getMessage(), null));
            }

        }

    }

}
