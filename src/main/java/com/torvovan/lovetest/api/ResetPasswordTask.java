/*
 * Sends a password reset request built from a string map to reset-password.php and posts a
 * PasswordResetedEvent that carries only a success flag. The background step converts the first
 * map to JSON with JSONHelper and uses APIWrapper to connect, read and parse the reply into an
 * APIResponse with the status code. onPostExecute runs on the main thread with that value and
 * posts exactly one event on every path. No message or data reaches subscribers.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.PasswordResetedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes HashMap arguments through varargs; only the first map is sent.
 */
public class ResetPasswordTask extends AsyncTask<HashMap<String,String>, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public ResetPasswordTask(EventBus eventBus, APIWrapper apiWrapper){
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(HashMap<String, String>... strings) {

        // An empty argument array throws here, outside the try, so it never becomes the default
        // response.
        String json = jsonHelper.createPasswordResetTaskJSON(strings[0]);

        // Result when connectionHelper returns null or a caught exception happens before the
        // assignment below.
        APIResponse response = new APIResponse(0,"");
        HttpURLConnection con = null;
        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "reset-password.php");
            con = apiWrapper.connectionHelper(url,json);
            if(con!=null) {
                int responseCode = con.getResponseCode();
                String data = apiWrapper.readResponseData(con);
                JSONObject result = apiWrapper.stringToJSONObject(data);
                response = new APIResponse(9,responseCode,result);
                InputStream responseStream = con.getInputStream();
                // If this throws, response already holds the parsed reply, and the catch keeps it.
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
        // An invalid response posts a failed event.
        if(RequestHelper.isResponseValid(response)) {
            switch (response.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    // For 200 or 201 the event mirrors the server's success flag.
                    eventBus.post(new PasswordResetedEvent(response.isSuccess()));
                    break;
                default:
                    // Any other code is reported as failure whatever the body says.
                    eventBus.post(new PasswordResetedEvent(false));
                    break;
            }
        } else {
            eventBus.post(new PasswordResetedEvent(false));
        }
    }
}
