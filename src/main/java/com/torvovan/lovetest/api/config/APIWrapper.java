/*
 * Stateless facade over the request steps: build a URLFactory from text (a bad URL throws
 * MalformedURLException), open a connection through RequestHelper, read the reply text through
 * ConnectionResponseBuilder, and parse that text with org.json. It holds no fields, so one
 * instance can serve any number of requests.
 */
package com.torvovan.lovetest.api.config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIWrapper {

    public URLFactory buildURL(String url) throws MalformedURLException {
        return new URLFactory(url);
    }

    public HttpURLConnection connectionHelper(URLFactory url, String method) {
        return RequestHelper.connectionHelper(url, method);
    }

    public HttpURLConnection connectionHelper(URLFactory url, String method, String boundary) {
        return RequestHelper.connectionHelper(url, method, boundary);
    }

    public String readResponseData(HttpURLConnection connection) throws IOException {
        return ConnectionResponseBuilder.readResponseData(connection);
    }

    /**
     * Throws JSONException unless the text is a JSON array. Object text such as "{}" fails here
     * and needs stringToJSONObject.
     */
    public JSONArray stringToJSONArray(String responseData) throws JSONException {
        return new JSONArray(responseData);
    }

    public JSONObject stringToJSONObject(String responseData) throws JSONException {
        return new JSONObject(responseData);
    }
}
