package com.selvoro.player;

import android.util.Log;

import com.adobe.mediacore.DefaultMediaPlayer;

/**
 * Handles a preparation that did not finish within the timeout.
 */
final class PlaybackTimeoutTask implements Runnable {
	final AdobeDrmMediaPlayerAdapter player;

	PlaybackTimeoutTask(AdobeDrmMediaPlayerAdapter player) {
		this.player = player;
	}

	@Override
	public final void run() {
		Log.e("AdobeDrmMediaPlayer", "Operation timed out");
		// Ignored if preparation already moved past PREPARING.
		if (player.state == MediaControl.PlaybackState.PREPARING) {
			try {
				player.retryCount += 1;
				Log.e("AdobeDrmMediaPlayer", "Retrying playback - number of attempts = " + player.retryCount);
				// Reset must precede release, because release sets mediaPlayer to null.
				player.mediaPlayer.reset();
				player.release();
				player.state = MediaControl.PlaybackState.IDLE;
				// Attempts 1 and 2 rebuild the player; the third timeout reports PLAYBACK_FAILED.
				if (player.retryCount < 3) {
					player.mediaPlayer = DefaultMediaPlayer.create(player.player.context.getApplicationContext());
					// The new player needs the listener again, or no state changes arrive.
					player.mediaPlayer.addEventListener(com.adobe.mediacore.MediaPlayer.Event.PLAYBACK, player);
					player.setDataSource(player.mediaUrl);
					player.openContent();
				} else {
					player.player.handleError(Error.PLAYBACK_FAILED, null);
				}
			} catch (Exception localException) {
				player.player.handleError(Error.PLAYBACK_FAILED, localException);
			}
		}
	}
}
