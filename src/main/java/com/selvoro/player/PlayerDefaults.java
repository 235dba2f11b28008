/*
 * Holds the shared highlight and black colours and an unmodifiable map of default player options:
 * production environment, auto-play on and controls shown.
 */
package com.selvoro.player;

import android.graphics.Color;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class PlayerDefaults {

	static final int highlightColor = Color.parseColor("#ffff66");
	static final int blackColor = Color.parseColor("#000000");
	public static final Map<String,Object> defaultOptions;
	
	static {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.ENVIRONMENT, Configuration.Environment.PRODUCTION);
		map.put(Constants.AUTO_PLAY, true);
		map.put(Constants.DISPLAY_CONTROLS, true);

		// Wrapped so that callers cannot change the shared defaults; a put throws
		// UnsupportedOperationException.
		defaultOptions = Collections.unmodifiableMap(map);
	}
	
}
