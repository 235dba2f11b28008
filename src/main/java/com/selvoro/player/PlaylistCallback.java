/*
 * Turns the HTTP reply for a playlist into a Playlist for the delegate. A 200 body that parses
 * goes to onSuccess, and anything else goes to onError.
 */
package com.selvoro.player;

import android.util.Log;

import com.selvoro.player.util.BasicCallbacksHandler;
import com.selvoro.player.util.HttpHelper;

final class PlaylistCallback extends HttpHelper.HttpCallback {
    final BasicCallbacksHandler<Playlist, Exception> delegate;

    PlaylistCallback(BasicCallbacksHandler<Playlist, Exception> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onError(Exception error) {
        Log.e("Playlist", error.getMessage(), error);
        delegate.onError(error);
    }

    @Override
    public final void onSuccess(String response) {
        if (statusCode == 200) {
            Playlist playlist = Playlist.fromJson(response);
            if (playlist != null) {
                delegate.onSuccess(playlist);
                return;
            }
        }
        // A non-200 status and an unparsable body both report a null error, while transport
        // failures pass their exception.
        delegate.onError(null);
    }
}
