/*
 * Reports article reads to read-article.php and posts a ViewsEvent with the result. doInBackground
 * builds a JSON body from the first two arguments with JSONHelper, then APIWrapper connects, reads
 * and parses the reply into an APIResponse with the status code. onPostExecute gets that value on
 * the main thread and posts a ViewsEvent only when RequestHelper.isResponseValid accepts it. A
 * rejected response therefore posts nothing.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.ViewsEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadArticleTask extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public ReadArticleTask(EventBus eventBus, APIWrapper apiWrapper){
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper = new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... strings) {

        // Needs at least two arguments; indexes are read before the try, so too few throws out of
        // doInBackground.
        String json = jsonHelper.createReadArticleTaskJSON(strings[0],strings[1],strings[1]);

        // Returned unchanged if no connection is made or an exception fires before the response is
        // rebuilt.
        APIResponse response = new APIResponse(0,"");
        HttpURLConnection con = null;
        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "read-article.php");
            con = apiWrapper.connectionHelper(url,json);
            if(con!=null) {
                int responseCode = con.getResponseCode();
                String data = apiWrapper.readResponseData(con);
                JSONObject result = apiWrapper.stringToJSONObject(data);
                response = new APIResponse(10,responseCode,result);
                InputStream responseStream = con.getInputStream();
                // An exception here is caught after response was already replaced, so the parsed
                // data is still returned.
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
                    // Views are fetched only when the response reports success; a failed 200 or
                    // 201 sends null views with the message.
                    eventBus.post(new ViewsEvent(response.isSuccess(), response.getMessage(),response.isSuccess()?response.getViews():null));
                    break;
                default:
                    // Codes other than 200 and 201 pass through the success flag and message with
                    // null views.
                    eventBus.post(new ViewsEvent(response.isSuccess(), response.getMessage(),null));
                    break;
            }
        }
    }
}
