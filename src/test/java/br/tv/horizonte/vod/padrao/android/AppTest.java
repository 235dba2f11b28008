/*
 * Sets up what every screen test shares. StubServer starts once before the test class, and each
 * test first waits for the app's initial live-API work, then snapshots the server's user records
 * so they can be put back afterwards. Helpers find users and media in the server's JSON by value
 * and run the main looper until a condition holds. Sign-in helpers post the form directly and pass
 * its redirect to VodWebViewClient.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import server.StubServer;

/** Base of the app's screen tests: the server stand-in is up before the application starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Robolectric creates each test's application before it builds the test (and so before a static block): this runs first. */
	@BeforeClass
	public static void iniciarServidor() throws IOException {
		StubServer.start();
	}

	/** The application asks the live API in the background: its answer is in, and the next poll set, before the test. */
	@Before
	public void esperarAoVivo() throws Exception {
		// The wait compares getNextScheduledTaskTime with uptimeMillis, so a task that is due now
		// does not count; only a task posted for a later time ends the wait.
		esperar(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
	}

	/** The stand-in's users (favourites, progress, devices, profile) before the test, put back after it. */
	private JsonArray usuarios;

	@Before
	public void guardarUsuarios() {
		// deepCopy keeps the snapshot separate from the live array that tests change through
		// usuario(); without it, desfazerUsuarios would put back the already-changed objects.
		usuarios = StubServer.data().getAsJsonArray("usuarios").deepCopy();
	}

	@After
	public void desfazerUsuarios() {
		// add replaces the whole usuarios member, so every change made to any user during the test
		// is dropped.
		StubServer.data().add("usuarios", usuarios);
	}

	/** The user's JSON on the stand-in. */
	protected static JsonObject usuario(String username) {
		// Scans for an exact username match and returns the live object, so changes made through
		// it reach the server at once.
		for (JsonElement u : StubServer.data().getAsJsonArray("usuarios")) {
			if (username.equals(u.getAsJsonObject().get("username").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		// Returns null when no user matches; callers use the result directly.
		return null;
	}

	/** The media's JSON on the stand-in (a test that changes it puts it back). */
	protected static JsonObject midia(long id) {
		for (JsonElement m : StubServer.data().getAsJsonArray("midias")) {
			if (m.getAsJsonObject().get("id").getAsLong() == id) {
				return m.getAsJsonObject();
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real background threads). */
	protected static void esperar(Callable<Boolean> condicao) throws Exception {
		// Polls every 20 ms for up to 10000 ms of wall-clock time; idle() runs queued main-looper
		// work so that results posted back from background threads arrive before each check.
		for (long fim = System.currentTimeMillis() + 10000; System.currentTimeMillis() < fim; Thread.sleep(20)) {
			shadowOf(getMainLooper()).idle();
			if (condicao.call()) {
				return;
			}
		}
		fail("condição não atingida em 10 s");
	}

	/** The sign-in form's answer: the URL it redirects to (or null when it shows the form again). */
	protected static String urlDeRetorno(String username, String senha) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(StubServer.BASE + "/receitas/auth/authorize").openConnection();
		// Redirects are not followed, so a successful sign-in shows up as a 302 whose Location is
		// returned, rather than the page it points to.
		con.setInstanceFollowRedirects(false);
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		// The fields are sent without URL-encoding, so username and senha must not contain & or =.
		out.write(("username=" + username + "&password=" + senha).getBytes("UTF-8"));
		out.close();
		return con.getResponseCode() == 302 ? con.getHeaderField("Location") : null;
	}

	/** Signs in as the app does (home, then LoginActivity): the browser hands the form's redirect to VodWebViewClient; the page hides when the sign-in ends. */
	protected static LoginActivity entrar(String username, String senha) throws Exception {
		// MainActivity is set up before LoginActivity, in the same order the app opens them.
		Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A new WebView is given to the client; the redirect URL is passed straight to
		// onPageStarted and is never loaded.
		WebView web = new WebView(login);
		new VodWebViewClient(login).onPageStarted(web, urlDeRetorno(username, senha), null);
		esperar(() -> web.getVisibility() == View.GONE);
		return login;
	}
}
