/*
 * Static helpers that supply what a device would give the player's code. They make image URLs read
 * as streams, answer MediaPlayer sources with a duration and record them, report a connected Wi-Fi
 * network, and create surfaces for SurfaceViews. imageStreams takes effect once per JVM, and
 * mediaInfo and wifi are set up for each test. createSurfaces is meant to be called again as views
 * appear, and it remembers the views it has already served.
 */
package com.selvoro.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

/** Plays the host's part for the player under Robolectric: what an Android device and its display do by themselves. */
public final class Host {

	private Host() {
	}

	/** On Android URL.getContent() gives an image as a stream, as ThumbnailLoader reads it (set once a JVM). */
	public static void imageStreams() {
		try {
			// The JDK accepts this factory only once per JVM and throws an Error on a second call.
			// Returning null for other MIME types leaves them to the JDK's own handlers.
			URLConnection.setContentHandlerFactory(mime -> !mime.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (java.lang.Error e) {
			// set by an earlier class
		}
	}

	/** Media info for each stream URL handed to android.media.MediaPlayer, which is added to played. */
	public static void mediaInfo(List<String> played, ToIntFunction<String> duration) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The URL string is read by reflection from the DataSource's dataSource field.
			String url = ReflectionHelpers.getField(source, "dataSource");
			played.add(url);
			// A zero preparation delay makes prepare finish at once.
			return new ShadowMediaPlayer.MediaInfo(duration.applyAsInt(url), 0);
		});
	}

	/** A Wi-Fi network. */
	public static void wifi(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	/** The display creates a 1280x720 surface for each SurfaceView under view not in created (nor of the kind skipped, if any). */
	public static void createSurfaces(View view, Set<SurfaceView> created, Class<? extends SurfaceView> skipped) {
		// add returns false for a view already served, so each SurfaceView gets surfaceCreated
		// only once however often this runs; a null skipped skips nothing.
		if (view instanceof SurfaceView && (skipped == null || !skipped.isInstance(view)) && created.add((SurfaceView) view)) {
			SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
				@Override
				public Rect getSurfaceFrame() {
					return new Rect(0, 0, 1280, 720);
				}
			};
			// Only surfaceCreated is sent to the callbacks registered on the view's holder, never
			// surfaceChanged.
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i), created, skipped);
			}
		}
	}
}
