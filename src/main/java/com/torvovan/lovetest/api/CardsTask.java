/*
 * Loads a list of cards from cards.php on a background thread and posts them as a CardsEvent. Two
 * input strings form the JSON body. The reply is parsed into an APIResponse, which onPostExecute
 * unpacks on the main thread into a JSONArray of cards. Every branch posts exactly one event, and
 * the array is non-null only when the status is accepted and the success flag is true.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.CardsEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public CardsTask(EventBus eventBus, APIWrapper APIWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = APIWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... values) {

        // Only values[0] and values[1] are read. Extra values are ignored, and fewer than two
        // throws before the try block.
        String json = jsonHelper.createCardsTaskJSON(values[0], values[1]);
        HttpURLConnection connection = null;
        APIResponse response = new APIResponse(0, "");

        try {

            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl()+ "cards.php");
            connection = apiWrapper.connectionHelper(url, json);

            // Returning from inside the try still runs finally; with a null connection, that block
            // skips the disconnect.
            if (connection == null) {
                return response;
            }

            int statusCode = connection.getResponseCode();
            String data = apiWrapper.readResponseData(connection);
            JSONObject object = apiWrapper.stringToJSONObject(data);

            // The response is built before the stream closes, so an IOException from close() keeps
            // this result rather than the default.
            response = new APIResponse(2, statusCode, object);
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
                // The cards array is null whenever the success flag is false, even for a 200 or
                // 201 status.
                final JSONArray cards = response.isSuccess() ? response.getCards() : null;
                eventBus.post(new CardsEvent(response.isSuccess(), response.getMessage(), cards));
            } else {
                // A non-2xx status passes the response's own success flag through, always with
                // null cards.
                eventBus.post(new CardsEvent(response.isSuccess(), response.getMessage(), null));
            }

        } else {
            // An invalid response posts false, the response message, and null cards.
            eventBus.post(new CardsEvent(false, response.getMessage(), null));
        }

    }

}
