/*
 * Drives Player on a FrameLayout inside a plain Activity and watches it through two lists. events
 * is filled by its EventListener, and played records every URL handed to
 * android.media.MediaPlayer. Each test attaches a player for a video id that StubServer answers in
 * a fixed way. waitFor then idles the main looper, creates any new surfaces and polls a condition
 * for up to ten seconds. JUnit builds a fresh instance per test, so the lists and the layout start
 * empty, but the server and its hit counters last for the whole JVM.
 */
package com.selvoro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvoro.player.listeners.EventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import server.StubServer;

/** The player's jobs, driven as PlayerVideoActivity drives it, against the loopback server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PlayerTest {

	static {
		// A start that throws is taken to mean the server is already running; imageStreams has to
		// be set before the first thumbnail fetch.
		try {
			StubServer.start();
		} catch (Exception e) {
			// started by an earlier class
		}
		Host.imageStreams();
	}

	/**
	 * Synchronized lists, since entries may arrive from the fetch threads while the test thread
	 * reads them.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/** Stream URLs handed to android.media.MediaPlayer, in order. */
	private final List<String> played = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * SurfaceViews that have already been sent surfaceCreated; the set is kept across waitFor
	 * calls so that none is created twice.
	 */
	private final Set<SurfaceView> surfaces = new HashSet<SurfaceView>();
	private ViewGroup layout;

	@Before
	public void setUp() {
		// Every stream reports a length of 600000 ms, which is ten minutes.
		Host.mediaInfo(played, url -> 600000);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Host.wifi(activity);
		layout = new FrameLayout(activity);
		activity.setContentView(layout);
	}

	/**
	 * Builds and attaches a player whose listener logs each event as text, with errors as "error "
	 * plus the Error value; every test passes a null token.
	 */
	private Player player(long videoId, String token) {
		Player player = new Player(videoId);
		player.setAuthenticationToken(token);
		player.setEventListener(new EventListener() {
			@Override
			public void onPlay() {
				events.add("play");
			}

			@Override
			public void onSubtitlesAvailable() {
				events.add("subtitles");
			}

			@Override
			public void onError(Error error, Throwable rootCause) {
				events.add("error " + error);
			}
		});
		player.attachTo(layout, layout.getContext());
		return player;
	}

	/** Idles the main looper (AsyncTasks fetch on real threads) until the condition holds. */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Surfaces are created on every round, since the player may add its SurfaceView only
			// after loading.
			Host.createSurfaces(layout, surfaces, null);
			if (condition.call()) {
				return;
			}
		}
		fail("timed out; events " + events + ", played " + played);
	}

	private int count(String event) {
		return Collections.frequency(events, event);
	}

	/**
	 * A depth-first search that returns the first view of the given type, starting with view
	 * itself, or null if there is none.
	 */
	private <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int hits(long videoId) {
		JsonObject hits = StubServer.data().getAsJsonObject("player").getAsJsonObject("hits");
		synchronized (StubServer.data().getAsJsonObject("player")) {
			// An id the server has never counted reads as 0.
			return hits.has("" + videoId) ? hits.get("" + videoId).getAsInt() : 0;
		}
	}

	@Test
	public void optionsRejectUnknownKeysAndWrongTypes() {
		// Each pair must throw IllegalArgumentException; the empty catch is the passing path.
		for (Object[] option : new Object[][] { { "autoplay", true }, { "autoPlay", 1 }, { "environment", null } }) {
			try {
				new Player(4101, Collections.singletonMap((String) option[0], option[1]));
				fail("accepted " + option[0] + "=" + option[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void attachLoadsThumbnailPlaylistHashAndPlaysSignedStream() throws Exception {
		Player player = player(4101, null);
		waitFor(() -> count("play") == 1 && find(layout, ImageView.class).getDrawable() != null);
		assertTrue(player.mediaPlayer instanceof SurfaceVideoController);
		// Highest of 360/480/720, signed on-demand token ("05" + 22 + 10 + 10 digits + signature), key "app".
		assertEquals(1, played.size());
		assertTrue(played.get(0), played.get(0).matches(
				"http://127\\.0\\.0\\.1:18080/player/media/4101-720\\.m3u8\\?05[0-9a-f]{22}\\d{20}[\\w-]{22}&k=app"));
		assertTrue(player.isPlaying());
	}

	@Test
	public void unknownVideoSubscriberOnlyVideoAndUnsignableHashEndInErrors() throws Exception {
		// The three players run one after another on the same layout. Each wait watches only for
		// its own error, and no play may occur at any point.
		player(999999, null);
		waitFor(() -> events.contains("error " + Error.VIDEO_NOT_FOUND));
		player(4102, null);
		waitFor(() -> events.contains("error " + Error.AUTHENTICATION_REQUIRED));
		player(4903, null);
		waitFor(() -> events.contains("error " + Error.PLAYBACK_FAILED));
		assertEquals(0, count("play"));
	}

	@Test
	public void subtitlesAreAnnouncedAndShownAtTheirTime() throws Exception {
		Player player = player(4103, null);
		waitFor(() -> count("play") == 1 && count("subtitles") == 1);
		player.enableSubtitles(true);
		// Playback time advances with the looper clock: 2 s in, a cue is showing; at 5 s there is
		// none; at 6 s the two-line cue appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		TextView subtitle = find(layout, TextView.class);
		assertEquals("Separe os ingredientes.", subtitle.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("", subtitle.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("Bata os ovos com o açúcar\naté obter um creme claro.", subtitle.getText().toString());
	}

	@Test
	public void seekPlaysTheChildHoldingTheTimeFromItsOffset() throws Exception {
		Player player = player(4107, null);
		waitFor(() -> count("play") == 1);
		assertTrue(played.get(0), played.get(0).contains("/41071-720.m3u8?"));
		// 375000 is the playlist's total over its children; the asserts below show that the first
		// child holds 150000 of it.
		assertEquals(375000, player.getDuration());
		// For example, 200000 lies past the first child's 150000, so the second child plays from
		// 50000.
		player.seekTo(200000);
		waitFor(() -> count("play") == 2);
		assertEquals(2, played.size());
		assertTrue(played.get(1), played.get(1).contains("/41072-720.m3u8?"));
		// The offset into the child, plus the little time the test's waiting lets pass.
		int position = ((SurfaceVideoController) player.mediaPlayer).mediaPlayer.getCurrentPosition();
		assertTrue("" + position, position >= 50000 && position < 51000);
		assertEquals(150000 + position, player.getCurrentPosition());
		// Within the second child, to the offset into it.
		player.seekTo(300000);
		shadowOf(Looper.getMainLooper()).idle();
		position = ((SurfaceVideoController) player.mediaPlayer).mediaPlayer.getCurrentPosition();
		assertTrue("" + position, position >= 150000 && position < 151000);
		// Past the children's sum, into the last child with the rest left, while playing or before the playlist loads.
		player.seekTo(400000);
		shadowOf(Looper.getMainLooper()).idle();
		position = player.getCurrentPosition();
		assertTrue("" + position, position >= 400000 && position < 401000);
		// This player seeks before its playlist arrives; the count of 3 includes the first
		// player's two plays, since events is shared between them.
		Player early = player(4107, null);
		early.seekTo(400000);
		waitFor(() -> count("play") == 3);
		assertTrue(played.get(2), played.get(2).contains("/41072-720.m3u8?"));
		position = early.getCurrentPosition();
		assertTrue("" + position, position >= 400000 && position < 401000);
	}

	@Test
	public void orientationListenerLastsFromAttachToRelease() {
		SensorManager sensors = (SensorManager) layout.getContext().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Video 0 is not waited on, because only the sensor listener matters here: one listener
		// after attach, still one after a second attach, and none after release.
		Player player = player(0, null);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		player.attachTo(layout, layout.getContext());
		assertEquals(1, shadowOf(sensors).getListeners().size());
		player.release();
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void firstHitIsSentOncePerPlayer() throws Exception {
		// Read first, because the server's counters persist across tests.
		int before = hits(4108);
		Player player = player(4108, null);
		waitFor(() -> count("play") == 1 && hits(4108) == before + 1);
		player.stop();
		player.play();
		waitFor(() -> count("play") == 2);
		// The sleeps and the idle give a second hit time to reach the server before the count is
		// checked as unchanged.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(before + 1, hits(4108));
	}

	@Test
	public void playbackErrorFallsBackToTheLimitedResource() throws Exception {
		Player player = player(4106, null);
		waitFor(() -> count("play") == 1);
		// An error from the underlying MediaPlayer makes the player retry at 240 and drop 720 from
		// its qualities.
		shadowOf(((SurfaceVideoController) player.mediaPlayer).mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		waitFor(() -> count("play") == 2);
		assertTrue(played.get(0), played.get(0).contains("/4106-720.m3u8?"));
		assertTrue(played.get(1), played.get(1).contains("/4106-240.m3u8?"));
		assertFalse(player.getVideoQualities().contains(720));
	}
}
