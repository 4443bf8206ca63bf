/*
 * Asks the server to delete an account in the background and reports the result as an
 * AccountDeletedEvent. doInBackground serialises the first form map to JSON, posts it to
 * delete-account.php through the APIWrapper, and wraps the reply in an APIResponse. onPostExecute,
 * on the main thread, turns that response into one event on the EventBus.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.AccountDeletedEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes its input as a map of form fields rather than strings, so execute is called with a
 * HashMap.
 */
public class DeleteAccountTask extends AsyncTask<HashMap<String, String>, Void, APIResponse> {

    public JSONHelper jsonHelper;

    public APIWrapper apiWrapper;

    public EventBus eventBus;


    public DeleteAccountTask(EventBus eventBus, APIWrapper apiWrapper){
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(HashMap<String, String>... accountDeleteForm) {

        String dataToSend;

        // Only the first map is used; it must be supplied, since this line runs outside the try.
        dataToSend = this.jsonHelper.createDeleteAccountTaskJSON(accountDeleteForm[0]);

        HttpURLConnection urlConnection = null;

        // Fallback returned when no connection is made or reading the reply throws.
        APIResponse apiResponse = new APIResponse(0,"");

        try {

            URLFactory urlFactory = this.apiWrapper.buildURL(RequestHelper.getBaseUrl()+"delete-account.php");
            urlConnection = apiWrapper.connectionHelper(urlFactory,dataToSend);

            if(urlConnection != null) {

                int responseCode = urlConnection.getResponseCode();
                String response = this.apiWrapper.readResponseData(urlConnection);
                JSONObject responseAsJSON = this.apiWrapper.stringToJSONObject(response);
                apiResponse = new APIResponse(5,responseCode,responseAsJSON);
                urlConnection.getInputStream().close();
            } else {
                return apiResponse;
            }

        } catch (JSONException jSONException) {
            return apiResponse;
        } catch (IOException iOException) {
            return apiResponse;
        } catch(NullPointerException nPE) {
            return apiResponse;
        }   finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return apiResponse;
    }

    @Override
    public void onPostExecute(APIResponse result) {
        if(RequestHelper.isResponseValid(result)) {

            // No status-code check here: any valid response, even a non-2xx one, passes on its own
            // success flag and message.
            AccountDeletedEvent accountDeletedEvent = new AccountDeletedEvent(result.isSuccess(),result.getMessage());
            eventBus.post(accountDeletedEvent);

        }else {
            // This failure event carries a null message, so subscribers must handle null here.
            AccountDeletedEvent accountDeletedEvent = new AccountDeletedEvent(false,null);
            eventBus.post(accountDeletedEvent);
        }
    }
}
