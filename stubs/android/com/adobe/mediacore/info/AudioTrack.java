/*
 * Stand-in for Adobe mediacore (a proprietary DRM video player, not served anywhere): only the members the
 * player library calls. See DefaultMediaPlayer.
 */
package com.adobe.mediacore.info;

public final class AudioTrack {
	private final String name;

	public AudioTrack(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
