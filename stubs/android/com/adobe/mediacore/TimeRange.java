/*
 * Stand-in for Adobe mediacore (a proprietary DRM video player, not served anywhere): only the members the
 * player library calls. See DefaultMediaPlayer.
 */
package com.adobe.mediacore;

public final class TimeRange {
	private final long begin;
	private final long end;

	TimeRange(long begin, long end) {
		this.begin = begin;
		this.end = end;
	}

	public long getEnd() {
		return end;
	}

	public long getDuration() {
		return end - begin;
	}
}
