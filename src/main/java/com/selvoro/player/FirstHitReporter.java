/*
 * Reports a hit after a first request answers. The handler takes a 200 response body, appends a
 * signature hash of it, and sends a GET to the stats hits URL. It builds that URL from the outer
 * reporter's statsBaseUrl, videoId and programId, and sends it with authToken.
 */
package com.selvoro.player;

import android.util.Log;

import com.selvoro.player.token.TokenSigner;
import com.selvoro.player.util.HttpHelper;

public final class FirstHitReporter {
    String statsBaseUrl;
    String authToken;
    long programId;
    long videoId;

    final class FirstHitResponseHandler extends HttpHelper.HttpCallback {
        FirstHitResponseHandler() { }

        @Override
        public final void onSuccess(String response) {
            try {
                if (statusCode == 200) {
                    // The hash covers the body plus a fixed salt and is appended to the body
                    // itself, so the path segment is the body followed by its hash.
                    response += TokenSigner.signHash(response + "HIT_SALT_PLACEHOLDER");

                    // Example: videoId 12 and programId 3 give statsBaseUrl + "/hits/12/3/" +
                    // signed body + "?type=app".
                    String url = FirstHitReporter.this.statsBaseUrl + "/hits/" + FirstHitReporter.this.videoId + "/"
                            + FirstHitReporter.this.programId + "/" + response + "?type=app";
                    // The reply goes to a plain HttpCallback, so the outcome of the report is not
                    // acted on here.
                    HttpHelper.asyncGet(url, FirstHitReporter.this.authToken, new HttpHelper.HttpCallback());
                    return;
                }

                Log.e("WMPlayer", "Error when processing first hit get - bad status code " + statusCode + ", response: " + response);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("WMPlayer", "Error when processing first hit get: " + e);
                return;
            }
        }
    }
}
