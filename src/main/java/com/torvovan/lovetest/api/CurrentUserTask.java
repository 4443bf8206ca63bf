/*
 * Fetches the current user from user.php in the background, attaching the present time in seconds,
 * and publishes the result as a ConnectedUserEvent. doInBackground first computes that timestamp,
 * then builds the JSON body, sends it, and wraps the status code and parsed reply in an
 * APIResponse. onPostExecute runs on the main thread and extracts a User only when the response is
 * valid, the status is 200 or 201, and the success flag is true. An invalid response produces no
 * event.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.ConnectedUserEvent;
import com.torvovan.lovetest.model.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserTask extends AsyncTask<String, Void, APIResponse> {

    /**
     * The pattern keeps whole seconds only. Formatting and parsing both use the device's default
     * time zone, so the round trip returns the current second.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public CurrentUserTask(EventBus eventBus, APIWrapper APIWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = APIWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... values) {
        // The timestamp stays 0 if parsing throws, and in that case "0" is sent.
        long timestamp = 0;
        // Example: a clock reading that ends in 123 ms is formatted without milliseconds, so the
        // parsed time ends in 000 ms and dividing by 1000 gives an exact whole number of seconds.
        String date = dateFormat.format(new Date());
        try {
            // current time in seconds, truncated to the format's precision
            timestamp = dateFormat.parse(date).getTime() / 1000;
        } catch (Exception e) {}
        // values[2] is never read because its slot is filled by the computed timestamp. Callers
        // must still pass four values, since values[3] is read.
        String json = jsonHelper.createCurrentUserTaskJSON(values[0], values[1], String.valueOf(timestamp), values[3]);

        HttpURLConnection connection = null;
        APIResponse response = new APIResponse(0, "");

        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl()+ "user.php");

            connection = apiWrapper.connectionHelper(url, json);

            if (connection == null) {
                return response;
            }

            final int statusCode = connection.getResponseCode();
            final String data = apiWrapper.readResponseData(connection);
            final JSONObject object = apiWrapper.stringToJSONObject(data);

            // The response is assigned before the stream is closed, so a failure while closing
            // still returns the parsed user data.
            response = new APIResponse(5, statusCode, object);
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

        // A response rejected here posts nothing, so a ConnectedUserEvent subscriber receives no
        // failure event for it.
        if (RequestHelper.isResponseValid(response)) {

            final int code = response.getStatusCode();

            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    // getUSer is called only after the status check and the success check both
                    // pass, so every failure event carries a null user.
                    final User user = response.getUSer();
                    eventBus.post(new ConnectedUserEvent(response.isSuccess(), response.getMessage(), user));
                } else {
                    eventBus.post(new ConnectedUserEvent(false, response.getMessage(), null));
                }
            } else {
                eventBus.post(new ConnectedUserEvent(false, response.getMessage(), null));
            }
        }

    }

}
