/*
 * Tracks the surface of a SurfaceVideoController. surfaceCreated stores the holder and its size
 * and then opens content. surfaceChanged records the new size and starts playback only when play
 * was requested and the surface matches the video size. surfaceDestroyed clears the size and
 * holder and hides the controls.
 */
package com.selvoro.player;

import android.util.Log;
import android.view.SurfaceHolder;

final class SurfaceStateCallback implements SurfaceHolder.Callback {
	
	final SurfaceVideoController owner;

	SurfaceStateCallback(SurfaceVideoController owner) {
		this.owner = owner;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("WMPlayer", "surfaceChanged: width=" + width + ", height=" + height);
		owner.surfaceSize.width = width;
		owner.surfaceSize.height = height;
        // Playback resumes here only if start had set the target state to PLAYING.
        boolean playRequested = owner.targetState == MediaControl.PlaybackState.PLAYING;
        // Requires an exact match; for example, a 1280x720 surface starts playback only for video
        // reported as 1280x720.
        boolean isValidSize = owner.player.status.videoWidth == width && owner.player.status.videoHeight == height;
        if (owner.player.mediaPlayer != null && playRequested && isValidSize)
        	owner.start();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		owner.surfaceHolder = holder;
		owner.surfaceSize.width   = holder.getSurfaceFrame().width();
		owner.surfaceSize.height  = holder.getSurfaceFrame().height();
		Log.d("WMPlayer", "surfaceCreated: width=" + owner.surfaceSize.width + ", height=" + owner.surfaceSize.height);
		owner.openContent();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		owner.surfaceSize.height = owner.surfaceSize.width = 0;
		owner.surfaceHolder = null;
        // Controls are hidden because nothing can be drawn without a surface.
        owner.player.showMediaControls(false);
	}
}
