/*
 * Fetches a background image URL from the server off the main thread and announces it on an
 * EventBus. doInBackground posts an empty JSON body to together-since-bg.php and wraps the status
 * and parsed reply in an APIResponse. AsyncTask then hands that response to onPostExecute on the
 * main thread, the only place an event is posted. As with any AsyncTask, an instance runs only
 * once.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.TogetherBgEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TogetherSinceBgTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public TogetherSinceBgTask(EventBus eventBus, APIWrapper apiWrapper){
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... args) {
        HttpURLConnection con = null;
        String json = jsonHelper.createEmptyJSON();
        // Placeholder response, returned unchanged when connectionHelper gives null or an
        // exception is thrown before the assignment below.
        APIResponse response = new APIResponse(0, "");
        URLFactory urlFactory;

        try {
            urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "together-since-bg.php");
            con = apiWrapper.connectionHelper(urlFactory, json);

            if (con != null) {
                int status = con.getResponseCode();
                String result = apiWrapper.readResponseData(con);
                JSONObject jsonResult = apiWrapper.stringToJSONObject(result);
                response = new APIResponse(16, status, jsonResult);
                // HttpURLConnection.getInputStream throws IOException for an error status, but
                // response is already set by then, so the parsed error reply still reaches
                // onPostExecute.
                con.getInputStream().close();
            }
        } catch (JSONException | IOException | NullPointerException e) {
            // the last built response is returned
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {
        int statusCode;
        // A valid 200 or 201 reply with its success flag set posts the background URL. A 200 or
        // 201 reply without the flag posts nothing. Any other status posts the server message with
        // an empty URL. An invalid response posts nothing.
        if (RequestHelper.isResponseValid(response)) {
            statusCode = response.getStatusCode();
            if (statusCode == 200 || statusCode == 201) {
                if (response.isSuccess()) {
                    eventBus.post(new TogetherBgEvent(response.isSuccess(), response.getMessage(), response.getBackgroundUrl()));
                }
            } else {
                eventBus.post(new TogetherBgEvent(response.isSuccess(), response.getMessage(), ""));
            }
        }
    }
}
