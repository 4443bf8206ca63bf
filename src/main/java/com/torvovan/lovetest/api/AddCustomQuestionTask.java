/*
 * Sends a new custom question to the server on a background thread and reports the outcome through
 * an EventBus. doInBackground turns four strings into a JSON body, posts it to
 * add-custom-question.php through the APIWrapper, and wraps the status code and parsed reply in an
 * APIResponse. AsyncTask then hands that result to onPostExecute on the main thread, and each
 * branch there posts one NewCustomQuestionEvent. Failures never throw to the caller; they arrive
 * as an event whose success flag is false.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.NewCustomQuestionEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomQuestionTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    public String userId = "";

    public AddCustomQuestionTask(EventBus eventBus, APIWrapper APIWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = APIWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... values) {

        // Requires at least four values. A shorter array throws ArrayIndexOutOfBoundsException
        // here, before the try block, so it is not turned into the default response.
        this.userId = values[0];
        String json = jsonHelper.createAddCustomQuestionTaskJSON(values[0], values[1], values[2], values[3]);

        HttpURLConnection connection = null;
        // Returned unchanged when connectionHelper gives null or when one of the caught exceptions
        // occurs.
        APIResponse response = new APIResponse(0, "");

        try {

            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl()+ "add-custom-question.php");
            connection = apiWrapper.connectionHelper(url, json);

            if (connection == null) {
                return response;
            }

            int statusCode = connection.getResponseCode();
            String data = apiWrapper.readResponseData(connection);
            JSONObject object = apiWrapper.stringToJSONObject(data);

            // The response is built before the stream is closed, so an IOException from the close
            // below still returns this parsed response rather than the default.
            response = new APIResponse(22, statusCode, object);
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

        if (RequestHelper.isResponseValid(response)) {

            final int code = response.getStatusCode();

            // The question object is attached only for a 200 or 201 status together with a true
            // success flag. Any other status, or a false flag, posts null.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    final JSONObject customQuestion = response.getCustomQuestion();
                    eventBus.post(new NewCustomQuestionEvent(response.isSuccess(), response.getMessage(), customQuestion));
                } else {
                    eventBus.post(new NewCustomQuestionEvent(false, response.getMessage(), null));
                }

            } else {
                eventBus.post(new NewCustomQuestionEvent(false, response.getMessage(), null));
            }

        } else {
            eventBus.post(new NewCustomQuestionEvent(false, "", null));
        }

    }

}
