/*
 * Requests a single article from article.php in the background and delivers it as an
 * ArticleLoadedEvent. Three strings form the JSON body. The status code and parsed reply are
 * wrapped in an APIResponse that AsyncTask passes to onPostExecute on the main thread. That method
 * posts an event on every branch, attaching the article JSON only for an accepted status with a
 * true success flag.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.ArticleLoadedEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public ArticleTask(EventBus eventBus, APIWrapper APIWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = APIWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... values) {

        // Exactly values[0] to values[2] are used, so at least three strings must be passed.
        String json = jsonHelper.createArticleTaskJSON(values[0], values[1], values[2]);

        HttpURLConnection connection = null;
        APIResponse response = new APIResponse(0, "");

        try {

            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl()+ "article.php");

            connection = apiWrapper.connectionHelper(url, json);

            if (connection == null) {
                return response;
            }

            // getResponseCode connects if needed and yields the status before the body is read. A
            // failure here lands in the catch and keeps the default response.
            final int statusCode = connection.getResponseCode();
            final String data = apiWrapper.readResponseData(connection);
            final JSONObject object = apiWrapper.stringToJSONObject(data);

            response = new APIResponse(8, statusCode, object);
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

        // An invalid response posts a failed event with null data.
        if (RequestHelper.isResponseValid(response)) {

            final int code = response.getStatusCode();

            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                // The article is null unless the success flag is set. A 200 or 201 reply with
                // success false still posts an event carrying the server message and no data.
                final JSONObject article = response.isSuccess() ? response.getArticle() : null;
                eventBus.post(new ArticleLoadedEvent(response.isSuccess(), response.getMessage(), article));

            } else {
                // Here the event's success comes from the response flag, not a fixed false. A
                // non-2xx reply whose body claims success therefore posts true with null data.
                eventBus.post(new ArticleLoadedEvent(response.isSuccess(), response.getMessage(), null));
            }

        } else {
            // Unlike the add tasks, this branch forwards response.getMessage() instead of a
            // literal empty string.
            eventBus.post(new ArticleLoadedEvent(false, response.getMessage(), null));
        }

    }

}
