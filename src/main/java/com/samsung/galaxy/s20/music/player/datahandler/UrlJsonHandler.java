/*
 * Fetches a URL with an HttpURLConnection GET, with 15-second limits on both connecting and
 * reading. It returns the body decoded as UTF-8, or null on any non-200 status or exception. The
 * connection is disconnected on every path through the finally block.
 */
package com.samsung.galaxy.s20.music.player.datahandler;

import android.util.Log;

import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of a URL.
 */
public class UrlJsonHandler {

    /**
     * Returns the body of a successful answer, or null when the server can't be reached or
     * answers with an error.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only 200 counts; any other status, even another 2xx, returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(ConstantsApp.TAG, "HTTP " + conn.getResponseCode() + " from " + reqUrl);
                return null;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so a newline is put back after each line; a body
                // without a final newline gains one.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            // Bad URLs, timeouts and read errors all end here, as null.
            Log.e(ConstantsApp.TAG, "Exception: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
