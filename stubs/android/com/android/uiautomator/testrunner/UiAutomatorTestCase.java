/*
 * Stand-in for uiautomator's UiAutomatorTestCase (com.android.uiautomator.testrunner), a device's
 * UI driver that no reachable registry serves. No runner passes "-e key value" parameters here, so
 * getParams() holds none.
 */
package com.android.uiautomator.testrunner;

import android.os.Bundle;

import com.android.uiautomator.core.UiDevice;

import junit.framework.TestCase;

public class UiAutomatorTestCase extends TestCase {

	private final Bundle params = new Bundle();

	public Bundle getParams() {
		return params;
	}

	public UiDevice getUiDevice() {
		return UiDevice.getInstance();
	}

}
