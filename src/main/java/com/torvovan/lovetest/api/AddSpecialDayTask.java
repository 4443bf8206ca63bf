/*
 * Adds a special day on the server from a background thread and reports back with a
 * NewSpecialDayEvent. The four input strings are serialized by JSONHelper and posted to
 * add-specialday.php. The reply's status code and JSON body form an APIResponse. onPostExecute, on
 * the main thread, checks that response in three layers (validity, HTTP status, success flag) and
 * attaches the returned special-day object only when all three pass.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.NewSpecialDayEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSpecialDayTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    public String userId = "";

    public AddSpecialDayTask(EventBus eventBus, APIWrapper APIWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = APIWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... values) {
        // Four values are required. An index past the end throws here, outside the try, rather
        // than yielding the default response.
        this.userId = values[0];
        String json = jsonHelper.createAddSpecialDayTaskJSON(values[0], values[1], values[2], values[3]);

        HttpURLConnection connection = null;
        // With status 0 and an empty message, this is what the method returns when no connection
        // is made or parsing fails.
        APIResponse response = new APIResponse(0, "");

        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl()+ "add-specialday.php");
            connection = apiWrapper.connectionHelper(url, json);

            if (connection == null) {
                return response;
            }

            // The status is read before the body. getResponseCode sends the request if it has not
            // been sent yet.
            int statusCode = connection.getResponseCode();
            String data = apiWrapper.readResponseData(connection);
            JSONObject object = apiWrapper.stringToJSONObject(data);

            // Assigning here, before the close below, means a failure while closing still returns
            // the parsed reply.
            response = new APIResponse(17, statusCode, object);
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
            // Only 200 (HTTP_OK) and 201 (HTTP_CREATED) count as accepted. A 204 or any other 2xx
            // code goes to the failure branch.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    final JSONObject specialDay = response.getSpecialDay();
                    eventBus.post(new NewSpecialDayEvent(response.isSuccess(), response.getMessage(), specialDay));
                } else {
                    eventBus.post(new NewSpecialDayEvent(false, response.getMessage(), null));
                }

            } else {
                eventBus.post(new NewSpecialDayEvent(false, response.getMessage(), null));
            }

        } else {
            // A response rejected by isResponseValid posts false with an empty message and no
            // data.
            eventBus.post(new NewSpecialDayEvent(false, "", null));
        }

    }

}
