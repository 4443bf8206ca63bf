/*
 * Fetches custom game questions from the server off the main thread and reports the outcome as a
 * GameQuestionLoadedEvent. doInBackground turns the first string parameter into a JSON body, sends
 * it to custom-questions.php through the APIWrapper, and wraps the status code and parsed reply in
 * an APIResponse. AsyncTask then hands that response to onPostExecute on the main thread. That
 * method posts one event on the shared EventBus for every outcome, success or not.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.GameQuestionLoadedEvent;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomQuestionsTask extends AsyncTask<String, Void, APIResponse> {

    public JSONHelper jsonHelper;

    public APIWrapper apiWrapper;

    public EventBus eventBus;


    public CustomQuestionsTask(EventBus eventBus, APIWrapper apiWrapper){
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... params) {

        String dataToSend;

        // params[0] is read outside the try, so calling execute with no arguments throws here
        // instead of falling back to the default response.
        dataToSend = this.jsonHelper.createCustomQuestionsTaskJSON(params[0]);

        HttpURLConnection urlConnection = null;

        // Fallback result, returned unchanged when no connection is made or any caught exception
        // occurs.
        APIResponse apiResponse = new APIResponse(0,"");

        try {

            URLFactory urlFactory = this.apiWrapper.buildURL(RequestHelper.getBaseUrl()+"custom-questions.php");
            urlConnection = apiWrapper.connectionHelper(urlFactory,dataToSend);

            if(urlConnection != null) {

                // If reading or parsing the body throws after this, the status code is dropped too
                // and the fallback response is returned.
                int responseCode = urlConnection.getResponseCode();
                String response = this.apiWrapper.readResponseData(urlConnection);
                JSONObject responseAsJSON = this.apiWrapper.stringToJSONObject(response);
                apiResponse = new APIResponse(21,responseCode,responseAsJSON);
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
            // Runs after the early returns in the else and catch branches as well, so an opened
            // connection is disconnected on those paths too.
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

            // We've got success HTTP status code 200 OK or 201 Created
            if(statusCode == 200 || statusCode == 201) {

                // Stays null unless the reply is marked successful; for example, a 200 with
                // isSuccess false posts (false, message, null).
                JSONArray gameQuestions = null;

                if(result.isSuccess()) {
                    gameQuestions = result.getGameQuestions();
                }
                GameQuestionLoadedEvent gameQuestionLoadedEvent = new GameQuestionLoadedEvent(result.isSuccess(),result.getMessage(),gameQuestions);

                eventBus.post(gameQuestionLoadedEvent);
            } else {
                // Any other status, such as 404, is reported as a failure regardless of the
                // response's own success flag.
                GameQuestionLoadedEvent gameQuestionLoadedEvent = new GameQuestionLoadedEvent(false,result.getMessage(),null);

                eventBus.post(gameQuestionLoadedEvent);
            }
        } else {
            // A response rejected by isResponseValid still produces a failure event, so
            // subscribers hear about it too.
            GameQuestionLoadedEvent gameQuestionLoadedEvent = new GameQuestionLoadedEvent(false,result.getMessage(),null);
            eventBus.post(gameQuestionLoadedEvent);
        }
    }
}
