/*
 * Stand-in for Vitamio's LibsChecker (io.vov.vitamio), which no reachable registry serves. The
 * stand-in player plays through android.media.MediaPlayer, so there are no native libraries to
 * check or unpack.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}

}
