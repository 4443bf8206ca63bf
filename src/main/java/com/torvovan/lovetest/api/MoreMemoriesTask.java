/*
 * Posts five string arguments as JSON to memories.php off the main thread and announces the
 * outcome as a MoreMemoriesLoadedEvent. The background step asks JSONHelper for the body and
 * APIWrapper for the URL, connection, raw text and parsed object, then stores status and JSON in
 * an APIResponse. onPostExecute receives that value on the main thread and posts exactly one event
 * on every path. A task instance runs once, as AsyncTask allows.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.MoreMemoriesLoadedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreMemoriesTask extends AsyncTask<String, Void, APIResponse> {
    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    /**
     * Holds the first argument once doInBackground begins; empty before.
     */
    public String userId = "";



    public MoreMemoriesTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());

    }


    @Override
    public APIResponse doInBackground(String... strings) {
        userId = strings[0];
        // Indexes 0 to 4 are read before the try, so a shorter argument array throws out of
        // doInBackground instead of falling back to the default.
        String json = jsonHelper.createMemoriesTaskJSON( strings[0],strings[1],strings[2],strings[3], strings[4]);

        // Stays the result when no connection is opened or an exception is thrown before the
        // reassignment inside the try.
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
                InputStream responseStream = con.getInputStream();
                // The parsed response is assigned before this line, so an IOException here is
                // caught with that response, not the default, still returned.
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
            // Status 200 and 201 are handled alike; success decides whether memories go into the
            // event.
            switch (response.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    if(response.isSuccess()){
                        eventBus.post(new MoreMemoriesLoadedEvent(response.isSuccess(), response.getMessage(),response.getMemories()));
                    }else{
                        eventBus.post(new MoreMemoriesLoadedEvent(false, response.getMessage(),null));
                    }
                    break;
                default:
                    eventBus.post(new MoreMemoriesLoadedEvent(false, response.getMessage(),null));
                    break;
            }
        } else {
            // Posted with an empty message so subscribers also hear about rejected responses.
            eventBus.post(new MoreMemoriesLoadedEvent(false, "",null));
        }
    }
}
