/*
 * Stand-in for Adobe mediacore (a proprietary DRM video player, not served anywhere): only the members the
 * player library calls. See DefaultMediaPlayer.
 */
package com.adobe.mediacore;

import android.view.View;

public interface MediaPlayer {

	enum Event { PLAYBACK }

	enum PlayerState { IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETE, RELEASED, ERROR }

	interface EventListener {
	}

	interface PlaybackEventListener extends EventListener {
		void onPlayComplete();

		void onPlayStart();

		void onPrepared();

		void onSizeAvailable(long height, long width);

		void onTimedMetadata(com.adobe.mediacore.metadata.TimedMetadata timedMetadata);

		void onStateChanged(PlayerState state, MediaPlayerNotification notification);

		void onTimelineUpdated();

		void onUpdated();
	}

	void addEventListener(Event event, EventListener listener);

	View getView();

	void prepareToPlay();

	MediaPlayerItem getCurrentItem();

	void replaceCurrentItem(MediaResource resource);

	void release();

	void reset();

	TimeRange getBufferedRange();

	long getCurrentTime();

	TimeRange getPlaybackRange();

	PlayerState getStatus();

	void play();

	void pause();

	void seek(long position);
}
