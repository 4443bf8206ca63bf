package com.torvovan.lovetest.api.config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers shared by every API task: the base URL, opening a request, and checking a reply.
 */
public class RequestHelper {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Taken from the system property "lovetest.api.url" (the local API server sets it). Ends with
     * "/", so callers append the endpoint name directly.
     */
    public static String getBaseUrl() {
        return System.getProperty("lovetest.api.url", "http://localhost:8765/");
    }

    /**
     * POSTs body as JSON and returns the connection without reading the reply, so the caller can
     * ask for the status code. Returns null when the connection cannot be opened or written.
     */
    public static HttpURLConnection connectionHelper(URLFactory url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "application/json; charset=UTF-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            return connection;
        } catch (IOException e) {
            if (connection != null) connection.disconnect();
            return null;
        }
    }

    /**
     * Multipart variant: opens a POST with the given boundary and leaves the body to the caller.
     */
    public static HttpURLConnection connectionHelper(URLFactory url, String body, String boundary) {
        try {
            return open(url, "multipart/form-data; boundary=" + boundary);
        } catch (IOException e) {
            return null;
        }
    }

    private static HttpURLConnection open(URLFactory url, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    /**
     * Only an HTTP 200 or 201 reply counts. The tasks' default response (status 0) and null fail.
     */
    public static boolean isResponseValid(APIResponse response) {
        return response != null && (response.getStatusCode() == HttpURLConnection.HTTP_OK
                || response.getStatusCode() == HttpURLConnection.HTTP_CREATED);
    }
}
