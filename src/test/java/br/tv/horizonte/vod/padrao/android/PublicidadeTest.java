/*
 * Follows MainActivity's ad banner from load to reappearance. It loads into the WebView and slides
 * in once the page finishes. A tap opens its link, and the close margin hides it and stores a
 * close time in VodApplication. A second MainActivity then skips the ad while that time is within
 * timer_publicidade, and fetches it once the time is moved back by that interval. esperar is
 * inherited and waits until its condition holds.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class PublicidadeTest extends AppTest {

	@Test
	public void bannerAbreOLinkFechaEEsperaOTimer() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View banner = home.findViewById(R.id.linearPublicidade);
		esperar(() -> banner.getVisibility() == View.VISIBLE);
		WebView web = (WebView) home.findViewById(R.id.webViewPublicidade);
		// The banner markup is loaded as inline data rather than from a URL, so the check looks
		// for the ad image path inside that data.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("/receitas/img/publicidade.png"));

		// the browser's part: the page finished loading; the banner slides in
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		// Advancing the main looper's clock by 1500 ms lets the slide-in animation run to its end
		// at translation 0.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0f, banner.getTranslationY(), 0f);

		long agora = SystemClock.uptimeMillis();
		// A down and an up at the same point and instant make a tap; the link it opens is read
		// back as the next activity the application started.
		web.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, 10, 10, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:18080/receitas/bolo-de-chocolate-com-morango", link.getDataString());

		home.findViewById(R.id.LinearMargemFecharPublicidade).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, banner.getVisibility());
		// Kept so the end of the test can prove that the other screen's animation leaves this
		// banner where the close left it.
		float fechado = banner.getTranslationY();
		VodApplication app = AppCommon.getVodApplication(home);
		assertTrue(app.getPublicidadeTimestampFechado() > 0);

		// another screen's loading is dismissed before timer_publicidade has passed: no ad
		final MainActivity outra = Robolectric.buildActivity(MainActivity.class).setup().get();
		esperar(() -> outra.findViewById(R.id.textViewDestaques).getTag() != null);
		assertFalse(outra.carregouPublicidade);
		// once it has passed, the next dismissal fetches the ad again
		app.setPublicidadeTimestampFechado(app.getPublicidadeTimestampFechado() - home.getResources().getInteger(R.integer.timer_publicidade));
		outra.dismissLoading();
		assertTrue(outra.carregouPublicidade);
		final View outroBanner = outra.findViewById(R.id.linearPublicidade);
		esperar(() -> outroBanner.getVisibility() == View.VISIBLE);
		// its page finishing slides in its own banner, and does not replay the home's
		WebView outraWeb = (WebView) outra.findViewById(R.id.webViewPublicidade);
		shadowOf(outraWeb).getWebViewClient().onPageFinished(outraWeb, "about:blank");
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0f, outroBanner.getTranslationY(), 0f);
		assertEquals(fechado, banner.getTranslationY(), 0f);
	}
}
