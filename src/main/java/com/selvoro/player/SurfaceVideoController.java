/*
 * Drives one MediaPlayer on a SurfaceView for the Player. setDataSource stores the URL and the
 * surface callback supplies the holder, and openContent proceeds only once both exist, whichever
 * arrives last. Preparation is asynchronous: onPrepared records the video size, applies any seek
 * asked for earlier, and starts playback if start was already requested and the surface fits the
 * video. state follows what the MediaPlayer actually is, while targetState records what the caller
 * asked for. isActive, from MediaControl, gates every call into the MediaPlayer.
 */
package com.selvoro.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.selvoro.player.util.Factory;
import com.selvoro.player.util.Holder;

/**
 * Plays resources that are not encrypted on android.media.MediaPlayer, drawn on a SurfaceView.
 */
final class SurfaceVideoController extends MediaControl implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnBufferingUpdateListener, View.OnTouchListener {

	/**
	 * The current surface size, compared with the video size in onPrepared before starting
	 * playback.
	 */
	final Holder surfaceSize = new Holder();
	SurfaceHolder surfaceHolder;
	/**
	 * Created lazily by openContent and reused across setDataSource calls. release() sets it back
	 * to null, so the next open builds a fresh one with its listeners.
	 */
	MediaPlayer mediaPlayer;

	private final SurfaceView surfaceView;
	private final Handler handler = Factory.newHandler();
	private String url;
	/**
	 * Milliseconds to seek to once prepared, where 0 means no pending seek. A seekTo(0) made
	 * before preparation therefore has no separate effect.
	 */
	private int pendingSeekPosition;
	/**
	 * The last percentage reported by onBufferingUpdate, 0 to 100.
	 */
	private int bufferPercentage;

	SurfaceVideoController(Player player) {
		super(player);
		surfaceView = new SurfaceView(player.context);
		// The surface callback opens the content once the surface exists.
		surfaceView.getHolder().addCallback(new SurfaceStateCallback(this));
		surfaceView.setOnTouchListener(this);
	}

	final void openContent() {
		// Waits until both a URL and a surface are set.
		if (url == null || surfaceHolder == null) {
			return;
		}
		// Any failure in setDataSource, setDisplay or prepareAsync lands in the catch, which moves
		// both state and targetState to ERROR.
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
			}
			// MediaPlayer accepts a data source only when idle. setDataSource() calls reset()
			// first for that reason.
			mediaPlayer.setDataSource(url);
			mediaPlayer.setDisplay(surfaceHolder);
			// Returns at once; onPrepared or onError follows later through the listeners set
			// above.
			mediaPlayer.prepareAsync();
			state = PlaybackState.PREPARING;
			player.onLoading();
		} catch (Exception e) {
			Log.w("WMPlayer", "Unable to open content on " + url, e);
			state = PlaybackState.ERROR;
			targetState = PlaybackState.ERROR;
		}
	}

	@Override
	public final View getView() {
		return surfaceView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Touches before preparation do nothing. Returning false leaves the event to other
		// listeners as well.
		if (isActive()) {
			player.toggleMediaControls();
		}
		return false;
	}

	@Override
	public final void setDataSource(String url) {
		// Clears the old URL and player state before storing the new URL, so openContent opens
		// only the new content.
		reset();
		this.url = url;
		openContent();
	}

	@Override
	public final void reset() {
		super.reset();
		url = null;
		state = PlaybackState.IDLE;
		if (mediaPlayer != null) {
			// Keeps the MediaPlayer instance for reuse; only release() frees it.
			mediaPlayer.reset();
		}
	}

	@Override
	public final void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		state = PlaybackState.IDLE;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		state = PlaybackState.PREPARED;
		player.status.videoWidth = mp.getVideoWidth();
		player.status.videoHeight = mp.getVideoHeight();
		// A seekTo(90000) made while preparing was stored in pendingSeekPosition and is passed on
		// here.
		if (pendingSeekPosition > 0) {
			seekTo(pendingSeekPosition);
		}
		// With a known video size, playback waits for a surface of that size (SurfaceStateCallback).
		boolean sizeUnknown = mp.getVideoWidth() == 0 || mp.getVideoHeight() == 0;
		if (!sizeUnknown) {
			surfaceHolder.setFixedSize(mp.getVideoWidth(), mp.getVideoHeight());
		}
		// Example: a 1280x720 video with the surface still at 1920x1080 does not start here, and
		// playback waits for the surface to report 1280x720. A video reporting 0x0 starts at once.
		if (targetState == PlaybackState.PLAYING && (sizeUnknown
				|| (surfaceSize.width == mp.getVideoWidth() && surfaceSize.height == mp.getVideoHeight()))) {
			start();
		}
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Unlike onPrepared, this also writes the new size into status.width and status.height.
		player.status.videoWidth = player.status.width = width;
		player.status.videoHeight = player.status.height = height;
		// Skips zero sizes, and skips the case where there is no surface holder yet.
		if (width != 0 && height != 0 && surfaceHolder != null) {
			surfaceHolder.setFixedSize(width, height);
		}
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		state = PlaybackState.PLAYBACK_COMPLETED;
		player.handleCompletion();
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("WMPlayer", "SurfaceVideoController.onError(): " + what + ", " + extra);
		state = PlaybackState.ERROR;
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion.
		player.handleRecoverableError(Error.PLAYBACK_FAILED);
		return true;
	}

	@Override
	public final void start() {
		if (isActive()) {
			// Starts muted; VolumeResetTask restores the volume and reports playback.
			mediaPlayer.setVolume(0F, 0F);
			mediaPlayer.start();
			player.status.playing = true;
			state = PlaybackState.PLAYING;
			// Posted rather than run inline, so the volume reset happens after start returns.
			handler.post(new VolumeResetTask(this));
		}
		// Recorded even while inactive, so onPrepared can start playback once it arrives.
		targetState = PlaybackState.PLAYING;
	}

	@Override
	public final void pause() {
		// Only a MediaPlayer that is actually playing is paused. Otherwise only the target
		// changes.
		if (isActive() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			player.status.playing = false;
			state = PlaybackState.PAUSED;
		}
		targetState = PlaybackState.PAUSED;
		// handlePause is called in every case, even when nothing was playing.
		player.handlePause();
	}

	@Override
	public final void seekTo(int position) {
		// While inactive, the position is kept and applied once prepared.
		if (isActive()) {
			mediaPlayer.seekTo(position);
			// Clears any earlier pending seek, so onPrepared does not repeat it.
			pendingSeekPosition = 0;
		} else {
			pendingSeekPosition = position;
		}
	}

	@Override
	public final int getDuration() {
		// 0 while inactive, because MediaPlayer reports duration and position only once prepared.
		return isActive() ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public final int getCurrentPosition() {
		return isActive() ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public final boolean isPlaying() {
		return isActive() && mediaPlayer.isPlaying();
	}

	@Override
	public final int getBufferPercentage() {
		// Reports 0 while inactive, even if an earlier buffering percentage is still stored.
		return isActive() ? bufferPercentage : 0;
	}

	@Override
	public final boolean canPause() {
		return true;
	}

	@Override
	public final boolean canSeekBackward() {
		return true;
	}

	@Override
	public final boolean canSeekForward() {
		return true;
	}
}
