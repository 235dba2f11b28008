/*
 * Container for the adapter's video view. Each measure pass re-fits the view to the current video
 * size in the player status, and a touch or trackball event toggles the media controls while the
 * adapter is active.
 */
package com.selvoro.player;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class VideoFrameLayout extends FrameLayout {
	
	final AdobeDrmMediaPlayerAdapter owner;

	VideoFrameLayout(AdobeDrmMediaPlayerAdapter owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent is measured first, so the visible frame read by resizeVideoView reflects the
		// current layout.
		owner.resizeVideoView(owner.player.status.videoWidth, owner.player.status.videoHeight);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (owner.isActive())
			owner.player.toggleMediaControls();
		// Returning false leaves the event unconsumed, so it can still reach other handlers.
		return false;
	}

	@Override
	public final boolean onTrackballEvent(MotionEvent event) {
		if (owner.isActive())
			owner.player.toggleMediaControls();
		return false;
	}
}
