/*
 * Stand-in for Vitamio's VideoView (io.vov.vitamio.widget), which no reachable registry serves: a
 * SurfaceView that hands the video to android.media.MediaPlayer (prepare, play, completion,
 * buffering info) and passes its events on to the Vitamio-style listeners.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private android.media.MediaPlayer player = null;
	private MediaPlayer mediaPlayer = null;
	private boolean temSurface = false;
	private MediaController mediaController = null;
	private MediaPlayer.OnCompletionListener onCompletionListener = null;
	private MediaPlayer.OnPreparedListener onPreparedListener = null;
	private MediaPlayer.OnInfoListener onInfoListener = null;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
		mediaController.setAnchorView(this);
		mediaController.setMediaPlayer(new android.widget.MediaController.MediaPlayerControl() {
			public void start() { VideoView.this.start(); }
			public void pause() { if (player != null) player.pause(); }
			public int getDuration() { return (int) VideoView.this.getDuration(); }
			public int getCurrentPosition() { return (int) VideoView.this.getCurrentPosition(); }
			public void seekTo(int pos) { if (player != null) player.seekTo(pos); }
			public boolean isPlaying() { return player != null && player.isPlaying(); }
			// Always 0, so the controls show no buffered part, while Vitamio's VideoView reports
			// the percentage its player last gave.
			public int getBufferPercentage() { return 0; }
			public boolean canPause() { return true; }
			public boolean canSeekBackward() { return true; }
			public boolean canSeekForward() { return true; }
			public int getAudioSessionId() { return player != null ? player.getAudioSessionId() : 0; }
		});
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setVideoURI(Uri uri) {
		libera();
		player = new android.media.MediaPlayer();
		mediaPlayer = new MediaPlayer(player);
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				if (onPreparedListener != null) onPreparedListener.onPrepared(mediaPlayer);
			}
		});
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				if (onCompletionListener != null) onCompletionListener.onCompletion(mediaPlayer);
			}
		});
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(mediaPlayer, what, extra);
			}
		});
		try {
			player.setDataSource(getContext(), uri);
			if (temSurface) player.setDisplay(getHolder());
			player.prepareAsync();
		} catch (IOException e) {
			Log.e("VideoView", "vídeo não aberto: " + uri, e);
		}
	}

	/**
	 * Only sets the content description, while Vitamio's VideoView passes the name to its
	 * MediaController as the title.
	 */
	public void setVideoName(String name) {
		setContentDescription(name);
	}

	public long getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : -1;
	}

	public void start() {
		if (player != null) player.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Shows the controls on every touch down once a video is set, while Vitamio's VideoView
		// toggles them, and only after playback is prepared.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mediaController != null && player != null) {
			mediaController.show();
		}
		return true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		temSurface = true;
		if (player != null) player.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		temSurface = false;
		if (player != null) player.setDisplay(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		libera();
		super.onDetachedFromWindow();
	}

	private void libera() {
		if (player != null) {
			player.release();
			player = null;
			mediaPlayer = null;
		}
	}

}
