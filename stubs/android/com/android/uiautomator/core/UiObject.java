/*
 * Stand-in for uiautomator's UiObject (com.android.uiautomator.core), a device's UI driver that no
 * reachable registry serves. The plain device's screens (UiDevice) hold only TextViews: on home the
 * "Apps" button, which opens the app list; in the list one per launcher activity, labelled as the
 * launcher shows it, whose click starts that activity. Nothing else is ever found: gestures return
 * false, waiting for it to be gone succeeds at once and a click throws UiObjectNotFoundException.
 */
package com.android.uiautomator.core;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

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

	/**
	 * Returns true as soon as the activity is started, without waiting for its window, which
	 * uiautomator's click waits for up to a timeout.
	 */
	public boolean clickAndWaitForNewWindow() throws UiObjectNotFoundException {
		UiDevice device = UiDevice.getInstance();
		if (TextView.class.getName().equals(selector.className)) {
			if (UiDevice.HOME.equals(device.tela) && "Apps".equals(selector.description)) {
				device.tela = UiDevice.APPS;
				return true;
			}
			if (UiDevice.APPS.equals(device.tela) && selector.text != null) {
				Context context = ActivityThread.currentApplication();
				PackageManager pm = context.getPackageManager();
				Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
				for (ResolveInfo app : pm.queryIntentActivities(launcher, 0)) {
					if (selector.text.equals(app.loadLabel(pm).toString())) {
						context.startActivity(launcher.setClassName(app.activityInfo.packageName, app.activityInfo.name)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
						device.tela = app.activityInfo.packageName;
						return true;
					}
				}
			}
		}
		throw new UiObjectNotFoundException(selector.toString());
	}

}
