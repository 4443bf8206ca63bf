/*
 * Fetches the questions for a new game in the background and delivers them as a
 * GameQuestionLoadedEvent. doInBackground packs six strings into the start-game JSON body, sends
 * it to start-game.php and wraps the status and parsed body in an APIResponse. onPostExecute then
 * runs on the main thread and builds the event from that response. Every path through
 * onPostExecute posts exactly one event, so subscribers always learn the outcome.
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

public class GamePlayTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public GamePlayTask(EventBus eventBus, APIWrapper apiWrapper) {
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... params) {
        // Needs at least six params, in the order createStartGameTaskJSON takes them. Fewer throws
        // here, outside the try, so the exception is not caught below.
        String json = jsonHelper.createStartGameTaskJSON(params[0], params[1], params[2], params[3], params[4], params[5]);
        // This default is what comes back when no connection is made, or when a caught exception
        // happens before the parsed response is built.
        APIResponse response = new APIResponse(0, "");
        HttpURLConnection connection = null;

        try {

            URLFactory urlFactory = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "start-game.php");
            connection = apiWrapper.connectionHelper(urlFactory, json);
            if (connection != null) {

                //Send request
                int responseCode = connection.getResponseCode();
                String responseString = apiWrapper.readResponseData(connection);
                JSONObject jsonResponse = apiWrapper.stringToJSONObject(responseString);
                // The response is assigned before the stream is closed, so a failing close still
                // returns the parsed data.
                response = new APIResponse(21, responseCode, jsonResponse);

                //Close the input stream
                connection.getInputStream().close();
            }
        } catch (JSONException | IOException | NullPointerException jsonException) {
            // the default empty response is returned
        } finally {
            // Disconnects on success and after caught exceptions alike. The connection stays null
            // if it was never created.
            if (connection != null) {
                //Disconnect the connection
                connection.disconnect();
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(APIResponse response) {
        // An invalid response posts a failed event with null data.
        if (RequestHelper.isResponseValid(response)) { //Checks that the response is valid
            int responseCode = response.getStatusCode();
            // Filled only for a 2xx status with a success body. Every other event therefore
            // carries null questions.
            JSONArray loveTestJSON = null;
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                if (response.isSuccess()) {
                    loveTestJSON = response.getGameQuestions();
                }
                this.eventBus.post(new GameQuestionLoadedEvent(response.isSuccess(), response.getMessage(), loveTestJSON));
            } else {
                // Forces success to false for any status other than 200 or 201, even when the body
                // claims success. For example, a 500 with a success body still reports failure.
                this.eventBus.post(new GameQuestionLoadedEvent(false, response.getMessage(), loveTestJSON));
            }
        } else {
            this.eventBus.post(new GameQuestionLoadedEvent(false, response.getMessage(), null));
        }
    }
}
