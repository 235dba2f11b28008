/*
 * Adapts an Adobe mediacore MediaPlayer to MediaControl and places its view inside a
 * VideoFrameLayout, which re-runs resizeVideoView on every measure pass. setDataSource resets
 * everything, installs an HLS resource and calls openContent, which sets state to PREPARING and
 * asks the player to prepare. Player events arrive in onStateChanged. PREPARING arms a 10 second
 * PlaybackTimeoutTask, PREPARED and ERROR cancel it, and PREPARED starts playback only if start()
 * has already set targetState to PLAYING. Seeks requested while inactive are kept in
 * pendingSeekPosition and replayed once playback begins.
 */
package com.selvoro.player;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.adobe.mediacore.DefaultMediaPlayer;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerNotification;
import com.adobe.mediacore.MediaResource;
import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.metadata.TimedMetadata;
import com.selvoro.player.util.Factory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class AdobeDrmMediaPlayerAdapter
extends MediaControl
implements MediaPlayer.PlaybackEventListener
{
	MediaPlayer mediaPlayer;
	/**
	 * Counts timeout-driven retries; PlaybackTimeoutTask reports an error instead of retrying once
	 * it reaches 3.
	 */
	int retryCount;

	private Handler handler;
	private Runnable timeoutRunnable;
	private ViewGroup videoContainer;
	/**
	 * Holds a seek requested while inactive; 0 means none is pending, so only positive values are
	 * replayed.
	 */
	private int pendingSeekPosition;
	/**
	 * Kept so that openContent and PlaybackTimeoutTask can reload the same address.
	 */
	String mediaUrl;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	AdobeDrmMediaPlayerAdapter(Player player) {
		super(player);
		timeoutRunnable = new PlaybackTimeoutTask(this);
		handler = Factory.newHandler();
		mediaPlayer = DefaultMediaPlayer.create(player.context.getApplicationContext());
		// Without this registration, onStateChanged, onSizeAvailable and the other callbacks below
		// are never called.
		mediaPlayer.addEventListener(com.adobe.mediacore.MediaPlayer.Event.PLAYBACK, this);
		videoContainer = new VideoFrameLayout(this, player.context);
		videoContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The player view sits inside the container, so resizeVideoView can size it through layout
		// params and keep it centred.
		videoContainer.addView(this.mediaPlayer.getView());
	}

	/**
	 * Fits the video inside the visible window while keeping its aspect ratio. Example: a
	 * 1080x1920 window with 1920x1080 video gives 1920*1920 > 1080*1080, so the height becomes
	 * 1080*1080/1920 = 607 and the view is 1080x607.
	 */
	final void resizeVideoView(int videoWidth, int videoHeight) {
		Rect displayFrame = new Rect();
		videoContainer.getWindowVisibleDisplayFrame(displayFrame);
		int windowWidth = displayFrame.width();
		int windowHeight = displayFrame.height();
		Log.d("WMPlayer", "checking layout : " + windowWidth + "x" + windowHeight);
		Log.d("WMPlayer", "video dimensions : " + videoWidth + "x" + videoHeight);
		
		// Unknown dimensions fall back to the window size, which avoids division by zero and lets
		// the view fill the window.
		if (videoWidth == 0 || videoHeight == 0) {
			videoWidth = windowWidth;
			videoHeight = windowHeight;
		}
		
		if (videoWidth * windowHeight > windowWidth * videoHeight) {
			Log.d("WMPlayer", "image too tall, correcting");
			windowHeight = (windowWidth * videoHeight / videoWidth);
		} else if (player.status.videoWidth * windowHeight < player.status.videoHeight * windowWidth) {
			Log.d("WMPlayer", "image too wide, correcting");
			windowWidth = (windowHeight * videoWidth / videoHeight);
		} else {
			Log.d("WMPlayer", "aspect ratio is correct: " + windowWidth + "/" + windowHeight + "=" + videoWidth + "/" + videoHeight);
		}
        
		Log.i("WMPlayer", "AdobeDrmMediaPlayer.resizePlayerView() : Setting player view size to: " + windowWidth + "x" + windowHeight);
		// Publishes the final view size in the shared status.
		player.status.width = windowWidth;
		player.status.height = windowHeight;
        mediaPlayer.getView().setLayoutParams(new LayoutParams(windowWidth, windowHeight, Gravity.CENTER));
	}

	final void openContent() {
		// Does nothing until setDataSource has stored an address.
		if (mediaUrl != null) {
			try {
				// Clears the saved seek and the progress of the previous item.
				player.status.seekPosition = -1;
				player.status.currentPosition = 0;
				state = PlaybackState.PREPARING;
				mediaPlayer.prepareToPlay();
			} catch (Exception e) {
				Log.w("WMPlayer", "Unable to open content on " + mediaUrl, e);
				state = PlaybackState.ERROR;
				// targetState is also set so that a later PREPARED event does not auto-play.
				targetState = PlaybackState.ERROR;
			}
		}
	}

	@Override
	public final List<String> getTrackNames() {
		List<String> result = new LinkedList<String>();
		if (mediaPlayer != null && mediaPlayer.getCurrentItem() != null) {
			for (AudioTrack track : mediaPlayer.getCurrentItem().getAudioTracks()) {
				result.add(track.getName());
			}
		}
		// Returns an empty list when there is no current item.
		return Collections.unmodifiableList(result);
	}
	
	@Override
	public final boolean selectAudioTrack(String trackName) {
		if (mediaPlayer != null && mediaPlayer.getCurrentItem() != null) {
			for (AudioTrack track : mediaPlayer.getCurrentItem().getAudioTracks()) {
				// The first case-insensitive name match wins.
				if (trackName.equalsIgnoreCase(track.getName())) {
					mediaPlayer.getCurrentItem().selectAudioTrack(track);
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public final View getView() {
		return videoContainer;
	}

	@Override
	public final void setDataSource(String mediaUrl) {
		// reset clears mediaUrl, so it must run before the new URL is stored.
		reset();
		this.mediaUrl = mediaUrl;
		mediaPlayer.replaceCurrentItem(new MediaResource(mediaUrl, MediaResource.Type.HLS, null));
		openContent();
	}

	@Override
	public final boolean hasSecondaryAudio() {
		// Both the alternate-audio flag and more than one track are required.
		return (mediaPlayer != null && mediaPlayer.getCurrentItem() != null && 
				mediaPlayer.getCurrentItem().hasAlternateAudio() && 
				mediaPlayer.getCurrentItem().getAudioTracks().size() > 1);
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

	@Override
	public final void release() {
		mediaPlayer.release();
		// After this, getDuration, isPlaying and seekTo see the null and fall back to defaults.
		mediaPlayer = null;
	}

	@Override
	public final void reset() {
		super.reset();
		mediaUrl = null;
		mediaPlayer.reset();
	}

	@Override
	public final int getBufferPercentage() {
		// Example: a buffered end of 30000 with a duration of 120000 gives 30000*100/120000 = 25
		// percent.
		return isActive() && getDuration() > 0 ? (int) (mediaPlayer.getBufferedRange().getEnd() * 100 / getDuration()) : 0;
	}

	@Override
	public final int getCurrentPosition() {
		return isActive() ? ((int) mediaPlayer.getCurrentTime()) : 0;
	}

	@Override
	public final int getDuration() {
		return mediaPlayer != null ? ((int) mediaPlayer.getPlaybackRange().getDuration()) : 0;
	}

	@Override
	public final boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.getStatus() == MediaPlayer.PlayerState.PLAYING;
	}

	@Override
	public final void onPlayComplete() {
		Log.d("WMPlayer", "AdobeDrmMediaPlayer.onPlayComplete()");
		player.handleCompletion();
	}

	@Override
	public final void onPlayStart() {
		Log.d("WMPlayer", "AdobeDrmMediaPlayer.onPlayStart()");
		player.handlePlay();
	}

	@Override
	public final void onPrepared() {
		Log.i("WMPlayer", "AdobeDrmMediaPlayer.onPrepared()");
	}

	@Override
	public final void onSizeAvailable(long height, long width) {
		Log.d("WMPlayer", "AdobeDrmMediaPlayer.onSizeAvailable()");
		// Parameters arrive as (height, width); the layout is redone only when the size differs
		// from the stored one.
		if (width != player.status.videoWidth || height != player.status.videoHeight) {
			player.status.videoWidth = ((int) width);
			player.status.videoHeight = ((int) height);
			Log.d("WMPlayer", "AdobeDrmMediaPlayer.onSizeAvailable() : " + width + "x" + height);
			resizeVideoView((int) width, (int) height);
		}
	}

	@Override
	public final void onTimedMetadata(TimedMetadata timedMetadata) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public final void onStateChanged(MediaPlayer.PlayerState state, MediaPlayerNotification stateInfo) {
		Log.i("WMPlayer", "AdobeDrmMediaPlayer.onStateChanged(): player state changed to [" + state + "]");
		switch (state) {
			case PREPARED:
				handler.removeCallbacks(timeoutRunnable);
				
				// Auto-plays only if start() was called during preparation; openContent's error
				// path sets ERROR here to block it.
				if (targetState == PlaybackState.PLAYING) {
					mediaPlayer.play();
					player.showMediaControls(true);
				}
					
	            if (player.mediaController != null)
	            	player.mediaController.setActivated(true);
	            
	            this.state = PlaybackState.PREPARED;
				break;
			case PLAYING:
				this.state = PlaybackState.PLAYING;
				// Replays a seek that seekTo deferred before playback began.
				if (pendingSeekPosition > 0)
					seekTo(pendingSeekPosition);
				break;
			case PREPARING:
				this.state = PlaybackState.PREPARING;
				player.onLoading();
				player.showMediaControls(false);
				// If neither PREPARED nor ERROR arrives within 10 seconds, PlaybackTimeoutTask
				// runs and may recreate the player.
				handler.postDelayed(timeoutRunnable, 10000L);
				break;
	        case ERROR:
	        	handler.removeCallbacks(timeoutRunnable);
	        	// The notification passed with ERROR is cast to its Error subtype to read the code
	        	// and description.
	        	MediaPlayerNotification.Error errorInfo = (MediaPlayerNotification.Error) stateInfo;
	        	Log.e("WMPlayer","AdobeDrmMediaPlayer.onError(): [" + errorInfo.getCode().getName() + "] " + errorInfo.getDescription());
				player.handleError(Error.PLAYBACK_FAILED, null);
	        	break;
	        default:
	        	break;
		}
	}

	@Override
	public final void onTimelineUpdated() {
	}

	@Override
	public final void onUpdated() {
	}

	@Override
	public final void pause() {
		mediaPlayer.pause();
		player.handlePause();
	}

	@Override
	public final void seekTo(int position) {
		// While inactive, the position is stored and replayed later from onStateChanged or start.
		if ((mediaPlayer != null) && isActive()) {
			mediaPlayer.seek(position);
			pendingSeekPosition = 0;
		} else
			pendingSeekPosition = position;
	}

	@Override
	public final void start() {
		// Shows the loading indicator if preparation has not finished yet.
		if (isIdleOrPreparing())
			player.onLoading();
		
		if (isActive()) {
			// Before Honeycomb, a completed item is prepared again rather than played directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && state == PlaybackState.PLAYBACK_COMPLETED) {
				mediaPlayer.prepareToPlay();
			} else {
				player.status.playing = true;
				state = PlaybackState.PLAYING;
				if (pendingSeekPosition > 0)
					seekTo(pendingSeekPosition);
				mediaPlayer.play();
			}
		}
		// Set in every case, so a later PREPARED event begins playback.
		targetState = PlaybackState.PLAYING;
	}
}
