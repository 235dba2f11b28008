/*
 * Restores full volume on both channels of the controller's media player and then tells the player
 * that playback is running.
 */
package com.selvoro.player;

final class VolumeResetTask implements Runnable {
	
	final SurfaceVideoController owner;

	VolumeResetTask(SurfaceVideoController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.mediaPlayer.setVolume(1.0F, 1.0F);
		owner.player.handlePlay();
	}
}
