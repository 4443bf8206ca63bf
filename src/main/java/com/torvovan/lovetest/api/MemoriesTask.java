/*
 * Sends five string arguments as JSON to memories.php on a background thread and reports the
 * result as a MemoriesLoadedEvent on the given EventBus. doInBackground builds the body with
 * JSONHelper, uses APIWrapper to connect, read and parse, and wraps the status and JSON in an
 * APIResponse. AsyncTask then hands that value to onPostExecute on the main thread. Every path
 * through onPostExecute posts exactly one event.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.MemoriesLoadedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoriesTask extends AsyncTask<String, Void, APIResponse> {
    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    /**
     * Set from the first argument when doInBackground starts; empty until then.
     */
    public String userId = "";



    public MemoriesTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());

    }


    @Override
    public APIResponse doInBackground(String... strings) {
        userId = strings[0];
        // Needs at least five arguments; fewer throws ArrayIndexOutOfBoundsException here, outside
        // the try, so no default response is returned.
        String json = jsonHelper.createMemoriesTaskJSON( strings[0],strings[1],strings[2],strings[3], strings[4]);

        // Returned as is when connectionHelper gives null or an exception fires before the
        // assignment below.
        APIResponse response = new APIResponse(0, "");
        HttpURLConnection con = null;
        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "memories.php");
            con = apiWrapper.connectionHelper(url, json);
            if (con != null) {
                int responseCode = con.getResponseCode();
                String data = apiWrapper.readResponseData(con);
                JSONObject result = apiWrapper.stringToJSONObject(data);
                response = new APIResponse(15, responseCode, result);
                // If this throws, response has already been replaced, so the catch leaves the
                // parsed result and status in place rather than the default.
                InputStream responseStream = con.getInputStream();
                responseStream.close();
            }
        } catch (JSONException | IOException | NullPointerException ex) {
            // keep the default response
        } finally {
            //close the connection

            if (con != null)
                con.disconnect();
        }

        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {
        if (RequestHelper.isResponseValid(response)) {
            // 200 and 201 fall through to one branch; any other code yields a failed event with
            // the server message and null memories.
            switch (response.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    if(response.isSuccess()){
                        eventBus.post(new MemoriesLoadedEvent(response.isSuccess(), response.getMessage(),response.getMemories()));
                    }else{
                        eventBus.post(new MemoriesLoadedEvent(false, response.getMessage(),null));
                    }
                    break;
                default:
                    eventBus.post(new MemoriesLoadedEvent(false, response.getMessage(),null));
                    break;
            }
        } else {
            // A rejected response still posts a failure, with an empty message.
            eventBus.post(new MemoriesLoadedEvent(false, "",null));
        }
    }
}
