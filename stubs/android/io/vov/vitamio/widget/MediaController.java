/*
 * Stand-in for Vitamio's MediaController (io.vov.vitamio.widget), which no reachable registry
 * serves: the platform's play/pause/seek controls, wired to the stand-in VideoView.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}

}
