/*
 * Stand-in for Vitamio's MediaPlayer (io.vov.vitamio), which no reachable registry serves: the
 * listener types and buffering codes its callers use, over an android.media.MediaPlayer that does
 * the playing (see widget.VideoView).
 */
package io.vov.vitamio;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public void seekTo(long msec) {
		player.seekTo((int) msec);
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

}
