/*
 * Stand-in for Adobe mediacore (a proprietary DRM video player, not served anywhere): only the members the
 * player library calls. See DefaultMediaPlayer.
 */
package com.adobe.mediacore;

public class MediaPlayerNotification {

	public static final class Code {
		private final String name;

		Code(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static final class Error extends MediaPlayerNotification {
		private final Code code;
		private final String description;

		Error(String code, String description) {
			this.code = new Code(code);
			this.description = description;
		}

		public Code getCode() {
			return code;
		}

		public String getDescription() {
			return description;
		}
	}
}
