/*
 * Starts asynchronous HTTP GET requests. asyncGet logs the url and passes it, with an optional
 * cookie, to an HttpTask that later reports to the callback.
 */
package com.selvoro.player.util;

import android.util.Log;

public final class HttpHelper {

    private static HttpCallback defaultCallback = new HttpCallback();

    public static void asyncGet(String url, String cookie, HttpCallback callback) {
        Log.i(HttpHelper.class.getSimpleName(), "asyncGet: " + url);

        if (callback == null) {
            // A null callback is replaced by one shared instance whose hooks do nothing, so the
            // task needs no null checks. Its status fields are overwritten by every such call.
            callback = defaultCallback;
        }

        new HttpTask(url, cookie, callback).execute();
    }

    public static class HttpCallback {

        public int statusCode;
        /**
         * Package-private; HttpTask writes it together with statusCode.
         */
        String statusMessage;

        public void onError(Exception e) {
        }

        public void onSuccess(String content) {
        }

    }

}
