/*
 * Creates a memory entry on the server in the background and publishes a NewMemoryEvent with the
 * result. Four input strings become the JSON posted to add-memory.php. The status code and parsed
 * body travel in an APIResponse from doInBackground to onPostExecute, which runs on the main
 * thread and extracts the created memory object only when the request fully succeeded.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.NewMemoryEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemoryTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    public String userId = "";

    public AddMemoryTask(EventBus eventBus, APIWrapper APIWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = APIWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... values) {

        // values[0] through values[3] are all read, so callers must pass at least four strings.
        this.userId = values[0];
        String json = jsonHelper.createAddMemoryTaskJSON(values[0], values[1], values[2], values[3]);

        HttpURLConnection connection = null;
        // The fallback for a null connection or any caught JSON, I/O or null-pointer failure.
        APIResponse response = new APIResponse(0, "");

        try {

            // The endpoint is the configured base URL with add-memory.php appended directly, so
            // the base URL must end with a path separator for this to form a separate path
            // segment.
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl()+ "add-memory.php");
            connection = apiWrapper.connectionHelper(url, json);

            if (connection == null) {
                return response;
            }

            int statusCode = connection.getResponseCode();
            String data = apiWrapper.readResponseData(connection);
            JSONObject object = apiWrapper.stringToJSONObject(data);

            response = new APIResponse(12, statusCode, object);
            // The input stream is closed after the reply has been read and parsed. The disconnect
            // in finally then releases the connection on every path.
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

            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    // getAddMemory is read only after both the status check and the success check
                    // pass, so every failure event carries null.
                    final JSONObject addMemory = response.getAddMemory();
                    eventBus.post(new NewMemoryEvent(response.isSuccess(), response.getMessage(), addMemory));
                } else {
                    eventBus.post(new NewMemoryEvent(false, response.getMessage(), null));
                }

            } else {
                eventBus.post(new NewMemoryEvent(false, response.getMessage(), null));
            }

        } else {
            // An invalid response is reported as false with an empty message.
            eventBus.post(new NewMemoryEvent(false, "", null));
        }

    }

}
