/*
 * Loads special days from specialdays.php using two string arguments and posts a SpecialDaysEvent.
 * doInBackground builds the JSON body with JSONHelper, sends it via APIWrapper and wraps the
 * status code and parsed reply in an APIResponse. onPostExecute takes that value on the main
 * thread. It posts exactly one event on each path, attaching the special days only when a 200 or
 * 201 response reports success.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.SpecialDaysEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDaysTask extends AsyncTask<String, Void, APIResponse> {
    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;
    /**
     * Set to the first argument when doInBackground runs; empty beforehand.
     */
    public String userId = "";



    public SpecialDaysTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());

    }


    @Override
    public APIResponse doInBackground(String... strings) {
        userId = strings[0];
        // Two arguments are required; fewer throws here, before the try.
        String json = jsonHelper.createSpecialDaysTaskJSON( strings[0],strings[1]);

        // Kept when no connection is made or a caught exception happens before the response is
        // rebuilt.
        APIResponse response = new APIResponse(0, "");
        HttpURLConnection con = null;
        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "specialdays.php");
            con = apiWrapper.connectionHelper(url, json);
            if (con != null) {
                int responseCode = con.getResponseCode();
                String data = apiWrapper.readResponseData(con);
                JSONObject result = apiWrapper.stringToJSONObject(data);
                response = new APIResponse(18, responseCode, result);
                InputStream responseStream = con.getInputStream();
                // An exception from this stream is caught after response was replaced, so the
                // parsed reply and its status are still returned.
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
            switch (response.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    if(response.isSuccess()){
                        // Success on 200 or 201 carries the special days; a failed body sends null
                        // with the message.
                        eventBus.post(new SpecialDaysEvent(response.isSuccess(), response.getMessage(),response.getSpecialDays()));
                    }else{
                        eventBus.post(new SpecialDaysEvent(false, response.getMessage(),null));
                    }
                    break;
                default:
                    // Any other code is reported as failure with the server message.
                    eventBus.post(new SpecialDaysEvent(false, response.getMessage(),null));
                    break;
            }
        } else {
            // Rejected responses post a failure with an empty message.
            eventBus.post(new SpecialDaysEvent(false, "",null));
        }
    }
}
