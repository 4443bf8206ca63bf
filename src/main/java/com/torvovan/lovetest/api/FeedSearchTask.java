/*
 * Searches articles on the server in the background and reports matches as a SearchCompletedEvent.
 * doInBackground builds a JSON body from four string parameters, posts it to search-articles.php
 * via the APIWrapper, and wraps the status and parsed reply in an APIResponse. onPostExecute runs
 * on the main thread and posts one event on the EventBus for every outcome.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.SearchCompletedEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares SearchCompletedEvent with FeedBookmarkedTask, so subscribers get both kinds of result
 * through one event type.
 */
public class FeedSearchTask extends AsyncTask<String, Void, APIResponse> {

    public JSONHelper jsonHelper;

    public APIWrapper apiWrapper;

    public EventBus eventBus;


    public FeedSearchTask(EventBus eventBus, APIWrapper apiWrapper){
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... params) {

        String dataToSend;

        // Only the first four parameters are used, and all four must be present; this runs before
        // the try, so a shorter call throws.
        dataToSend = this.jsonHelper.createFeedSearchTaskJSON(params[0],params[1],params[2],params[3]);

        HttpURLConnection urlConnection = null;

        // Fallback result when no connection opens or reading the reply throws.
        APIResponse apiResponse = new APIResponse(0,"");

        try {

            URLFactory urlFactory = this.apiWrapper.buildURL(RequestHelper.getBaseUrl()+"search-articles.php");
            urlConnection = apiWrapper.connectionHelper(urlFactory,dataToSend);

            if(urlConnection != null) {

                // Should the body fail to read or parse after this, the status is discarded along
                // with it.
                int responseCode = urlConnection.getResponseCode();
                String response = this.apiWrapper.readResponseData(urlConnection);
                JSONObject responseAsJSON = this.apiWrapper.stringToJSONObject(response);
                apiResponse = new APIResponse(6,responseCode,responseAsJSON);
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
            // Also reached after the returns in the else and catch branches, so the connection is
            // released on those paths as well.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return apiResponse;
    }

    @Override
    public void onPostExecute(APIResponse result) {
        if(RequestHelper.isResponseValid(result)) {
            int statusCode = result.getStatusCode();

            // On a non-2xx status the response's success flag passes through, but the article
            // array is always null.
            if(statusCode != 200 && statusCode != 201){

                SearchCompletedEvent searchCompletedEvent = new SearchCompletedEvent(result.isSuccess(),result.getMessage(),null);
                eventBus.post(searchCompletedEvent);
            }
            else {
                // Filled only for a 2xx reply marked successful; for example, a 201 with isSuccess
                // false posts (false, message, null).
                JSONArray result_JSONArray = null;
                if(result.isSuccess()) {
                    result_JSONArray = result.getArticles();
                }
                SearchCompletedEvent searchCompletedEvent = new SearchCompletedEvent(result.isSuccess(),result.getMessage(),result_JSONArray);
                eventBus.post(searchCompletedEvent);
            }
        } else {
            // A response failing isResponseValid posts a failure with no articles.
            SearchCompletedEvent searchCompletedEvent = new SearchCompletedEvent(false,result.getMessage(),null);
            eventBus.post(searchCompletedEvent);
        }
    }
}
