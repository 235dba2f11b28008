/*
 * Runs one GET on a background thread through AsyncTask and delivers the outcome on the UI thread.
 * fetch stores the status code and message on the callback, reads the whole body (unzipping it
 * when it is gzip-encoded) and keeps any exception. onPostExecute then calls onError if an
 * exception was kept, and otherwise calls onSuccess with a non-null body.
 */
package com.selvoro.player.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

final class HttpTask extends AsyncTask<Void, String, String> {

    final String url;
    final String cookie;
    final HttpHelper.HttpCallback callback;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask orders these two steps.
     */
    private Exception error;

    HttpTask(String url, String cookie, HttpHelper.HttpCallback callback) {
        this.url = url;
        this.cookie = cookie;
        this.callback = callback;
    }

    private String fetch() {
        String ret = null;
        HttpURLConnection request = null;

        try {
            request = (HttpURLConnection) new URL(url).openConnection();
            if (cookie != null) {
                request.setRequestProperty("Cookie", cookie);
            }

            // Asks for gzip; the body is unwrapped below only when the server actually replies
            // with gzip content encoding.
            request.setRequestProperty("Accept-encoding", "gzip");
            // Stored before the body is read, so the status is available even when getInputStream
            // throws for an error response.
            callback.statusCode = request.getResponseCode();
            callback.statusMessage = request.getResponseMessage();
            InputStream is = request.getInputStream();
            if (is != null) {
                if ("gzip".equals(request.getContentEncoding())) {
                    is = new GZIPInputStream(is);
                }

                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one token. An empty body throws NoSuchElementException, which ends up
                // in error.
                ret = new Scanner(is).useDelimiter("\\A").next();
                Log.d(HttpHelper.class.getSimpleName(), "asyncGet: " + url
                        + " , response: " + ret);
            }

        } catch (final Exception e) {
            error = e;
        } finally {
            // Closes the response stream and frees the connection, read or not.
            if (request != null) {
                request.disconnect();
            }
        }

        return ret;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetch();
    }

    @Override protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A stored error takes precedence. When there is neither an error nor a body, neither hook
        // is called.
        if (error != null) {
            callback.onError(error);

        } else if (result != null) {
            callback.onSuccess(result);
        }
    }

}
