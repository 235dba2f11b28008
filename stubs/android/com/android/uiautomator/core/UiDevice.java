/*
 * Stand-in for uiautomator's UiDevice (com.android.uiautomator.core), a device's UI driver that no
 * reachable registry serves. There is no device to drive here: no key is pressed and no screen is
 * captured, and each call says so by returning false.
 */
package com.android.uiautomator.core;

import java.io.File;

public class UiDevice {

	private static final UiDevice instance = new UiDevice();

	public static UiDevice getInstance() {
		return instance;
	}

	public boolean pressHome() {
		return false;
	}

	public boolean takeScreenshot(File storePath) {
		return false;
	}

}
