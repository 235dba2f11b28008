/*
 * Stand-in for uiautomator's UiObjectNotFoundException (com.android.uiautomator.core), a device's
 * UI driver that no reachable registry serves.
 */
package com.android.uiautomator.core;

public class UiObjectNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public UiObjectNotFoundException(String msg) {
		super(msg);
	}

}
