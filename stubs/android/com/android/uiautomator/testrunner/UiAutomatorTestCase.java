/*
 * Stand-in for uiautomator's UiAutomatorTestCase (com.android.uiautomator.testrunner), a device's
 * UI driver that no reachable registry serves. The runner hands it the "-e key value" parameters
 * with setParams; until then getParams() holds none.
 */
package com.android.uiautomator.testrunner;

import android.os.Bundle;

import com.android.uiautomator.core.UiDevice;

import junit.framework.TestCase;

public class UiAutomatorTestCase extends TestCase {

	private Bundle params = new Bundle();

	public Bundle getParams() {
		return params;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public UiDevice getUiDevice() {
		return UiDevice.getInstance();
	}

}
