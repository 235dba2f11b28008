/*
 * Stand-in for uiautomator's UiDevice (com.android.uiautomator.core), a device's UI driver that no
 * reachable registry serves. There is no device: it keeps the screen a plain one would show (home,
 * the launcher's app list, then the app started from it, see UiObject), and a capture is a blank
 * picture the size of the display, written only where its directory exists.
 */
package com.android.uiautomator.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UiDevice {

	static final String HOME = "home", APPS = "apps";

	private static final UiDevice instance = new UiDevice();

	/** HOME, APPS or the package of the app started from the list; null before the first key. */
	String tela;

	public static UiDevice getInstance() {
		return instance;
	}

	/**
	 * Only records the home screen in tela, while uiautomator presses the device's real home key.
	 */
	public boolean pressHome() {
		tela = HOME;
		return true;
	}

	public boolean takeScreenshot(File storePath) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		try {
			FileOutputStream out = new FileOutputStream(storePath);
			try {
				return Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
						.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

}
