/*
 * Stand-in for Adobe mediacore (a proprietary DRM video player, not served anywhere). It decodes nothing: preparing
 * reads the HLS media playlist at the resource URL to learn the duration, and playing runs a clock on the main
 * thread, so listeners get PREPARING, PREPARED, PLAYING (onPlayStart), pause, seek and completion (onPlayComplete).
 */
package com.adobe.mediacore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class DefaultMediaPlayer implements MediaPlayer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<PlaybackEventListener> listeners = new ArrayList<PlaybackEventListener>();
	private final View view;
	private MediaPlayerItem item;
	private PlayerState status = PlayerState.IDLE;
	private long duration;
	private long position;
	private long startedAt;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			position = duration;
			setStatus(PlayerState.COMPLETE, null);
			for (PlaybackEventListener listener : new ArrayList<PlaybackEventListener>(listeners)) {
				listener.onPlayComplete();
			}
		}
	};

	private DefaultMediaPlayer(Context context) {
		view = new SurfaceView(context);
	}

	public static MediaPlayer create(Context context) {
		return new DefaultMediaPlayer(context);
	}

	private void setStatus(PlayerState state, MediaPlayerNotification notification) {
		status = state;
		for (PlaybackEventListener listener : new ArrayList<PlaybackEventListener>(listeners)) {
			listener.onStateChanged(state, notification);
		}
	}

	@Override
	public void addEventListener(Event event, EventListener listener) {
		if (event == Event.PLAYBACK) {
			listeners.add((PlaybackEventListener) listener);
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void prepareToPlay() {
		final MediaPlayerItem preparing = item;
		setStatus(PlayerState.PREPARING, null);
		new Thread() {
			@Override
			public void run() {
				long millis = 0;
				String error = null;
				try {
					InputStream in = new URL(preparing.resource.getUrl()).openStream();
					Scanner lines = new Scanner(in, "UTF-8");
					while (lines.hasNextLine()) {
						String line = lines.nextLine().trim();
						if (line.startsWith("#EXTINF:")) {
							millis += (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
						}
					}
					in.close();
				} catch (Exception e) {
					error = e.toString();
				}
				final long prepared = millis;
				final String failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (item != preparing) {
							return;
						}
						if (failure != null) {
							setStatus(PlayerState.ERROR, new MediaPlayerNotification.Error("RESOURCE_LOAD_ERROR", failure));
						} else {
							duration = prepared;
							setStatus(PlayerState.PREPARED, null);
							for (PlaybackEventListener listener : new ArrayList<PlaybackEventListener>(listeners)) {
								listener.onPrepared();
							}
						}
					}
				});
			}
		}.start();
	}

	@Override
	public MediaPlayerItem getCurrentItem() {
		return item;
	}

	@Override
	public void replaceCurrentItem(MediaResource resource) {
		reset();
		item = new MediaPlayerItem(resource);
	}

	@Override
	public void release() {
		reset();
		listeners.clear();
		status = PlayerState.RELEASED;
	}

	@Override
	public void reset() {
		handler.removeCallbacks(completion);
		item = null;
		duration = position = 0;
		status = PlayerState.IDLE;
	}

	@Override
	public TimeRange getBufferedRange() {
		return new TimeRange(0, duration);
	}

	@Override
	public long getCurrentTime() {
		// The time is derived from the uptime clock since play, capped at the duration, rather
		// than from a real playhead.
		return status == PlayerState.PLAYING
				? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
	}

	@Override
	public TimeRange getPlaybackRange() {
		return new TimeRange(0, duration);
	}

	@Override
	public PlayerState getStatus() {
		return status;
	}

	@Override
	public void play() {
		if (status == PlayerState.PREPARED || status == PlayerState.PAUSED || status == PlayerState.COMPLETE) {
			if (status == PlayerState.COMPLETE) {
				position = 0;
			}
			startedAt = SystemClock.uptimeMillis();
			handler.postDelayed(completion, duration - position);
			setStatus(PlayerState.PLAYING, null);
			for (PlaybackEventListener listener : new ArrayList<PlaybackEventListener>(listeners)) {
				listener.onPlayStart();
			}
		}
	}

	@Override
	public void pause() {
		if (status == PlayerState.PLAYING) {
			position = getCurrentTime();
			handler.removeCallbacks(completion);
			setStatus(PlayerState.PAUSED, null);
		}
	}

	@Override
	public void seek(long to) {
		boolean playing = status == PlayerState.PLAYING;
		position = Math.max(0, Math.min(duration, to));
		if (playing) {
			startedAt = SystemClock.uptimeMillis();
			handler.removeCallbacks(completion);
			handler.postDelayed(completion, duration - position);
		}
	}
}
