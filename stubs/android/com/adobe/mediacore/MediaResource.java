/*
 * Stand-in for Adobe mediacore (a proprietary DRM video player, not served anywhere): only the members the
 * player library calls. See DefaultMediaPlayer.
 */
package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Metadata;

public final class MediaResource {

	public enum Type { HLS }

	private final String url;

	/**
	 * Type and metadata are dropped here, while mediacore's MediaResource keeps both.
	 */
	public MediaResource(String url, Type type, Metadata metadata) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
