/*
 * Runs when the adapter's preparation timeout expires. If the adapter is still PREPARING, it
 * discards the player, creates a new one with the same listener and reloads the saved address.
 * Because retryCount is incremented before the check, the first two timeouts retry and the third
 * reports PLAYBACK_FAILED.
 */
package com.selvoro.player;

import android.util.Log;

import com.adobe.mediacore.DefaultMediaPlayer;

final class PlaybackTimeoutTask implements Runnable {
	final AdobeDrmMediaPlayerAdapter adapter;

	PlaybackTimeoutTask(AdobeDrmMediaPlayerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		Log.e("AdobeDrmMediaPlayer", "Operation timed out");
		// A timeout that fires after preparation has left PREPARING is ignored.
		if (adapter.state == MediaControl.PlaybackState.PREPARING) {
			try {
				adapter.retryCount += 1;
				Log.e("AdobeDrmMediaPlayer", "Retrying playback - number of attempts = " + adapter.retryCount);
				adapter.mediaPlayer.reset();
				adapter.release();
				adapter.state = MediaControl.PlaybackState.IDLE;
				if (adapter.retryCount < 3) {
					adapter.mediaPlayer = DefaultMediaPlayer.create(adapter.player.context.getApplicationContext());
					adapter.mediaPlayer.addEventListener(com.adobe.mediacore.MediaPlayer.Event.PLAYBACK, adapter);
					// setDataSource resets, stores the address and opens content on the new
					// player.
					adapter.setDataSource(adapter.mediaUrl);
					adapter.openContent();
				} else {
					adapter.player.handleError(Error.PLAYBACK_FAILED, null);
				}
			} catch (Exception e) {
				// Any failure during recreation is reported with its cause.
				adapter.player.handleError(Error.PLAYBACK_FAILED, e);
			}
		}
	}
}
