package com.selvoro.player;

import android.util.Log;

import com.selvoro.player.util.BasicCallbacksHandler;
import com.selvoro.player.util.DialogHelper;

import java.io.FileNotFoundException;

final class PlaylistLoadHandler extends BasicCallbacksHandler<Playlist, Exception> {
    final Player player;

    PlaylistLoadHandler(Player player) {
        this.player = player;
    }

    @Override
    public final void onError(Exception e) {
        // e is null when the playlist callback saw a non-200 status or unparsable JSON. That
        // case reports PLAYBACK_FAILED.
        Error errorCode = Error.PLAYBACK_FAILED;
        if (e != null) {
            Log.e("WMPlayer", "Playlist load error: " + e.getMessage(), e);
            // FileNotFoundException or any subclass maps to VIDEO_NOT_FOUND. Everything else stays
            // PLAYBACK_FAILED.
            if (FileNotFoundException.class.isAssignableFrom(e.getClass())) {
                errorCode = Error.VIDEO_NOT_FOUND;
            }
        } else {
            Log.e("WMPlayer", "Playlist load error");
        }

        player.handleError(errorCode, e);
        // Without an event listener the error is also shown to the user in an alert.
        if (player.eventListener == null) {
            new DialogHelper(player.context).showAlert(errorCode.message, "OK");
        }
    }

    @Override
    public final void onSuccess(Playlist playlist) {
        player.playlist = playlist;

        int startIdx = 0;
        player.selectFallbackResource();
        // Whole children are skipped while remainingMs exceeds their duration, leaving the offset
        // into the chosen child. Example: durations 60000 and 90000 with remainingMs 100000 play
        // child 1 with 40000 left. The last child is never skipped, so a time past the children's
        // sum plays it with the rest left.
        if (player.getPlaylistVideo().hasChildren()) {
            // if playlist has children, calculate which child to play, based on the
            // remainingMs
            for (startIdx = 0; startIdx < player.getPlaylistVideo().getChildren().size() - 1
                    && player.status.remainingMs > player.getPlaylistVideo().getChildren()
                    .get(startIdx).getCurrentResource().duration; startIdx++) {
                player.status.remainingMs -= player.getPlaylistVideo().getChildren()
                        .get(startIdx).getCurrentResource().duration;
            }
            player.playVideo(player.getPlaylistVideo().getChildren().get(startIdx));
        } else {
            player.playVideo(player.getPlaylistVideo());
        }
    }
}
