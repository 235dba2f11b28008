/*
 * Stand-in for uiautomator's UiObject (com.android.uiautomator.core), a device's UI driver that no
 * reachable registry serves. With no device screen to search, no object is ever found: gestures
 * return false, waiting for it to be gone succeeds at once and a click throws
 * UiObjectNotFoundException.
 */
package com.android.uiautomator.core;

public class UiObject {

	private final UiSelector selector;

	public UiObject(UiSelector selector) {
		this.selector = selector;
	}

	public boolean swipeRight(int steps) {
		return false;
	}

	public boolean waitUntilGone(long timeout) {
		return true;
	}

	public boolean clickAndWaitForNewWindow() throws UiObjectNotFoundException {
		throw new UiObjectNotFoundException(selector.toString());
	}

}
