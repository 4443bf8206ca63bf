/*
 * Looks up a horoscope at horoscopeby-id.php using two string arguments and posts a
 * DailyHoroscopeEvent with the result. doInBackground builds the JSON body through JSONHelper,
 * then connects, reads and parses via APIWrapper into an APIResponse with the status code.
 * onPostExecute gets that value on the main thread and posts exactly one event on every path. The
 * horoscope JSONObject is attached only on success.
 */
package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.api.config.APIResponse;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.config.JSONHelper;
import com.torvovan.lovetest.api.config.RequestHelper;
import com.torvovan.lovetest.api.config.URLFactory;
import com.torvovan.lovetest.api.events.DailyHoroscopeEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleHoroscopeTask  extends AsyncTask<String, Void, APIResponse> {

    public EventBus eventBus;
    public APIWrapper apiWrapper;
    public JSONHelper jsonHelper;

    public SingleHoroscopeTask(EventBus eventBus, APIWrapper apiWrapper){
        this.eventBus = eventBus;
        this.apiWrapper = apiWrapper;
        this.jsonHelper =new JSONHelper(new JSONObject());
    }

    @Override
    public APIResponse doInBackground(String... strings) {

        // Needs at least two arguments; these indexes are read before the try, so too few throws
        // out of doInBackground.
        String json = jsonHelper.createHoroscopeTaskJSON(strings[0],strings[1]);

        // Returned when connectionHelper yields null or a caught exception fires before the
        // reassignment.
        APIResponse response = new APIResponse(0,"");
        HttpURLConnection con = null;
        try {
            URLFactory url = apiWrapper.buildURL(RequestHelper.getBaseUrl() + "horoscopeby-id.php");
            con = apiWrapper.connectionHelper(url,json);
            if(con!=null) {
                int responseCode = con.getResponseCode();
                String data = apiWrapper.readResponseData(con);
                JSONObject result = apiWrapper.stringToJSONObject(data);
                response = new APIResponse(4,responseCode,result);
                InputStream responseStream = con.getInputStream();
                // Response already holds the parsed reply when this runs, so an exception here
                // does not restore the default.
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
        // An invalid response posts a failed event with null data.
        if(RequestHelper.isResponseValid(response)) {
            switch (response.getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    // For 200 or 201 the server's own success flag decides whether the horoscope
                    // object is included.
                    if(response.isSuccess()){
                        JSONObject horoscope = response.getDailyHoroscope();
                        eventBus.post(new DailyHoroscopeEvent(response.isSuccess(),response.getMessage(),horoscope));
                    }else{
                        eventBus.post(new DailyHoroscopeEvent(response.isSuccess(),response.getMessage(),null));
                    }
                    break;
                default:
                    // Other codes pass the response's success flag and message with no horoscope.
                    eventBus.post(new DailyHoroscopeEvent(response.isSuccess(),response.getMessage(),null));
                    break;
            }
        }else{
            // Unlike the other failure paths in these tasks, this one passes the rejected
            // response's message rather than an empty string.
            eventBus.post(new DailyHoroscopeEvent(false,response.getMessage(),null));
        }
    }
}
