/*
 * Sends a memory-image request from five strings to add-memory-images.php off the main thread and
 * announces the result as a NewMemoryImageEvent. doInBackground returns an APIResponse holding the
 * status code and parsed reply, and AsyncTask passes it to onPostExecute on the main thread.
 * Unlike the other add tasks, this event carries only a success flag and a message, never an
 * object from the reply.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.NewMemoryImageEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemoryImageTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    public String userId = "";

    public AddMemoryImageTask(EventBus eventBus, APIWrapper APIWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = APIWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... values) {

        this.userId = values[0];
        // Needs five values, indexes 0 to 4. Fewer throws before the try block, so the exception
        // reaches the executor instead of producing the default response.
        String json = jsonHelper.createAddMemoryImageTaskJSON(values[0], values[1], values[2], values[3], values[4]);

        HttpURLConnection connection = null;
        APIResponse response = new APIResponse(0, "");

        try {

            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl()+ "add-memory-images.php");
            connection = apiWrapper.connectionHelper(url, json);

            // A null connection returns the default response at once. The finally block still
            // runs, but its null check leaves it nothing to disconnect.
            if (connection == null) {
                return response;
            }

            int statusCode = connection.getResponseCode();
            String data = apiWrapper.readResponseData(connection);
            JSONObject object = apiWrapper.stringToJSONObject(data);

            // This response is assigned before the stream is closed, so a failing close keeps it.
            response = new APIResponse(13, statusCode, object);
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

            // For 200 or 201, the event's success simply mirrors response.isSuccess(). Any other
            // status is reported as false, with the server's message.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    eventBus.post(new NewMemoryImageEvent(response.isSuccess(), response.getMessage()));
                } else {
                    eventBus.post(new NewMemoryImageEvent(false, response.getMessage()));
                }

            } else {
                eventBus.post(new NewMemoryImageEvent(false, response.getMessage()));
            }

        } else {
            // An invalid response is reported with a fixed empty message instead of the response's
            // own message.
            eventBus.post(new NewMemoryImageEvent(false, ""));
        }

    }

}
