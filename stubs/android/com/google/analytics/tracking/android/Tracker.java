/*
 * Stand-in for Google Analytics v2's Tracker (com.google.analytics.tracking.android), which no
 * reachable registry serves: it logs every view and event it is sent, with the custom dimensions
 * set at that time, under the tag "GAV2".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private final String trackingId;
	private final Map<Integer, String> customDimensions = new TreeMap<Integer, String>();
	private boolean startSession = false;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setStartSession(boolean startSession) {
		this.startSession = startSession;
	}

	public void setCustomDimension(int index, String value) {
		customDimensions.put(index, value);
	}

	public void sendView(String appScreen) {
		envia("view " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		envia("event " + category + " | " + action + " | " + label + " | " + value);
	}

	public void close() {
		Log.i("GAV2", trackingId + " closed");
	}

	private void envia(String hit) {
		Log.i("GAV2", trackingId + (startSession ? " [new session] " : " ") + hit + " " + customDimensions);
		startSession = false;
	}

}
