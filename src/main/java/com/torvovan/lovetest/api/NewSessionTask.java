/*
 * Requests a session from new-session.php using one string argument and posts a NewSessionEvent
 * with the outcome. doInBackground encodes the argument through JSONHelper and sends it via
 * APIWrapper, then turns the status and parsed JSON into an APIResponse. onPostExecute runs on the
 * main thread with that value. It posts an event only when RequestHelper.isResponseValid accepts
 * it, so a rejected response produces no event at all.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.NewSessionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSessionTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public NewSessionTask(EventBus eventBus, APIWrapper apiWrapper){
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... strings) {

        // Only the first argument is used; an empty argument array throws here, before the try.
        String json = jsonHelper.createNewSessionTaskJSON(strings[0]);

        // Kept when the connection is null or a caught exception happens before the next
        // assignment.
        APIResponse response = new APIResponse(0,"");
        HttpURLConnection con = null;
        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "new-session.php");
            con = apiWrapper.connectionHelper(url,json);
            if(con!=null) {
                int responseCode = con.getResponseCode();
                String data = apiWrapper.readResponseData(con);
                JSONObject result = apiWrapper.stringToJSONObject(data);
                response = new APIResponse(20,responseCode,result);
                // Because response is set on the line above, an exception from this call leaves
                // the parsed response in place.
                InputStream responseStream = con.getInputStream();
                responseStream.close();
            }
        }catch (JSONException ex){
            // keep the default response
        } catch (IOException e) {
            // keep the default response
        } catch (NullPointerException e) {
            // keep the default response
        }finally {
            //close the connection
            if(con!=null)
                con.disconnect();
        }
        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {
        if(RequestHelper.isResponseValid(response)) {
            switch (response.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    // For 200 or 201 the session is read only when the response reports success;
                    // otherwise the event carries null.
                    eventBus.post(new NewSessionEvent(response.isSuccess(),response.isSuccess()?response.getSession():null));
                    break;
                default:
                    // Other status codes still pass the response's own success flag, with no
                    // session.
                    eventBus.post(new NewSessionEvent(response.isSuccess(),null));
                    break;
            }
        }
    }
}
