/*
 * Sends an edit of a stored memory to update-memory.php on a background thread and reports the
 * outcome as an UpdatedMemoryEvent. doInBackground turns six string arguments into a JSON body,
 * posts it, and wraps the status and parsed reply in an APIResponse. onPostExecute reads that
 * response on the main thread and posts exactly one event on every path.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.UpdatedMemoryEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMemoryTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    /**
     * Holds args[0] of the latest run, so the id stays readable on the task after doInBackground
     * returns.
     */
    public String memoryId = "";

    public UpdateMemoryTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... args) {
        HttpURLConnection con = null;
        // Callers must pass at least six strings. These reads sit outside the try, so too few
        // arguments throw here instead of falling back to the placeholder response.
        memoryId = args[0];
        String json = jsonHelper.createUpdateMemoryTaskJSON(memoryId, args[1],
                args[2], args[3], args[4], args[5]);
        APIResponse response = new APIResponse(0, "");
        URLFactory urlFactory;

        try {
            urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "update-memory.php");
            con = apiWrapper.connectionHelper(urlFactory, json);

            if (con != null) {

                int status = con.getResponseCode();
                String result = apiWrapper.readResponseData(con);
                JSONObject jsonResult = apiWrapper.stringToJSONObject(result);
                response = new APIResponse(14, status, jsonResult);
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
        // Only a valid 200 or 201 reply passes on the server's success flag. Other statuses force
        // false but keep the message, and an invalid response posts false with an empty message.
        if (RequestHelper.isResponseValid(response)) {
            statusCode = response.getStatusCode();
            if (statusCode == 200 || statusCode == 201) {
                eventBus.post(new UpdatedMemoryEvent(response.isSuccess(), response.getMessage()));
            } else {
                eventBus.post(new UpdatedMemoryEvent(false, response.getMessage()));
            }
        } else {
            eventBus.post(new UpdatedMemoryEvent(false, ""));
        }
    }
}
