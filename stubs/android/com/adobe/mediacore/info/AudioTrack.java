/*
 * Stand-in for Adobe mediacore (a proprietary DRM video player, not served anywhere): only the members the
 * player library calls. See DefaultMediaPlayer.
 */
package com.adobe.mediacore.info;

public final class AudioTrack {
	private String name;

	/**
	 * Always null here, since nothing sets it, while mediacore's tracks carry the stream's name.
	 */
	public String getName() {
		return name;
	}
}
