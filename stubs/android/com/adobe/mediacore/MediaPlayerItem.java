/*
 * Stand-in for Adobe mediacore (a proprietary DRM video player, not served anywhere): only the members the
 * player library calls. See DefaultMediaPlayer.
 */
package com.adobe.mediacore;

import com.adobe.mediacore.info.AudioTrack;

import java.util.ArrayList;
import java.util.List;

public final class MediaPlayerItem {
	final MediaResource resource;
	// The stand-in reads no alternate audio groups, so the list stays empty.
	private final List<AudioTrack> audioTracks = new ArrayList<AudioTrack>();

	MediaPlayerItem(MediaResource resource) {
		this.resource = resource;
	}

	public List<AudioTrack> getAudioTracks() {
		return audioTracks;
	}

	/**
	 * Does nothing here; in mediacore it switches the item's audio.
	 */
	public void selectAudioTrack(AudioTrack track) {
	}

	public boolean hasAlternateAudio() {
		return audioTracks.size() > 1;
	}
}
