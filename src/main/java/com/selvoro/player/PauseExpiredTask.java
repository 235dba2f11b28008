/*
 * Runs once a pause has lasted too long. It stops the player and passes the paused position to the
 * event listener; with no listener, it shows a non-cancelable dialog saying the session expired.
 */
package com.selvoro.player;

import android.app.AlertDialog;

final class PauseExpiredTask implements Runnable {
    final Player player;

    PauseExpiredTask(Player player) {
        this.player = player;
    }

    public final void run() {
        // Read before stop() so the reported position is the one from before stopping.
        int pausedPosition = player.getCurrentPosition();
        player.stop();

        if (player.eventListener != null) {
            player.eventListener.onStreamingPauseTooLong(pausedPosition);
        } else {
            new AlertDialog.Builder(player.context)
                    .setTitle("Tempo expirado")
                    .setMessage("O vídeo ficou pausado por muito tempo e a sessão expirou.")
                    .setPositiveButton("OK", null)
                    .setCancelable(false)
                    .show();
        }
    }
}
