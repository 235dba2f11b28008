/*
 * Robolectric tests of the live screens, driven through the app's own entry points: the home
 * button, the slide menu and the periodic poll. The tests change the StubServer data in place,
 * ending event 4201 through its fim_minutos or editing media metadata, so @After restores both for
 * the next test. passar moves the main looper's clock and then waits for the answer. That is how
 * the poll intervals are checked against the AppPrefs flag.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.MenuItem;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import server.StubServer;

/** The live screens as the app joins them, against the stand-in's live event 4201 and upcoming event 4202. */
public class AoVivoTest extends AppTest {

	/**
	 * The title of event 4201 in the StubServer data. It is compared with the cached answer, the
	 * screen title and the share subject.
	 */
	private static final String EVENTO = "Aula ao vivo: massas frescas";

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Reads the preferences where the poll stores TEM_AO_VIVO and the cached AO_VIVO answer.
	 */
	private final AppPrefs prefs = new AppPrefs(app);

	/** The stand-in's media as they were (a test changes their chefs). */
	private final JsonArray midias = StubServer.data().getAsJsonArray("midias").deepCopy();

	@After
	public void reabrirEvento() {
		// Sets 90 whatever the test did, so the next test starts with the event live.
		evento4201().addProperty("fim_minutos", 90);
		// add replaces the edited array with the copy taken before the test.
		StubServer.data().add("midias", midias);
	}

	/** The stand-in's live event (its fim_minutos ends or reopens it). */
	private static JsonObject evento4201() {
		for (JsonElement e : StubServer.data().getAsJsonArray("eventos")) {
			// Returns the server's own JsonObject, so addProperty on it changes what the server
			// answers next.
			if (e.getAsJsonObject().get("id").getAsInt() == 4201) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("sem evento 4201");
	}

	/** The clock runs on; a poll then due has its answer. */
	private void passar(long segundos) throws Exception {
		// idleFor runs every looper task due within the span, including a poll that falls due. The
		// inherited esperarAoVivo then waits for that poll's answer to land.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(segundos));
		esperarAoVivo();
	}

	private static ListView lista(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Home, its live button, the screen it starts. */
	private static AoVivoListaActivity pelaHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The click only records the started Intent. The next line builds the activity from it by
		// hand, because Robolectric does not launch it.
		main.findViewById(R.id.btnAoVivo).performClick();
		AoVivoListaActivity a = Robolectric.buildActivity(AoVivoListaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Runs what setup posted to the main looper before the test reads the screen.
		shadowOf(getMainLooper()).idle();
		return a;
	}

	// ---- 1. polling ------------------------------------------------------------------------------------

	@Test
	public void aplicacaoConsultaOAoVivoDeNovoNoIntervaloComOuSemEOBotaoDaHomeSegue() throws Exception {
		// Before the clock moves, the flag and the cached answer already hold event 4201.
		assertTrue(prefs.getBoolean(app, AppPrefs.TEM_AO_VIVO));
		assertEquals(EVENTO, new Gson().fromJson(prefs.getString(app, AppPrefs.AO_VIVO), AoVivo.class).getAovivo().get(0).getNome());

		evento4201().addProperty("fim_minutos", -1);
		// Timing example: the event ends at time 0, yet the flag holds through 59 s and clears at
		// 60 s, so the poll repeats every 60 s while something is live.
		passar(59);
		assertTrue(prefs.getBoolean(app, AppPrefs.TEM_AO_VIVO));
		passar(1);
		assertFalse(prefs.getBoolean(app, AppPrefs.TEM_AO_VIVO));

		evento4201().addProperty("fim_minutos", 90);
		// With nothing live the interval grows to 300 s. The flag is still unset 299 s after the
		// poll at 60 s, and set again at 360 s.
		passar(299);
		assertFalse(prefs.getBoolean(app, AppPrefs.TEM_AO_VIVO));
		passar(1);
		assertTrue(prefs.getBoolean(app, AppPrefs.TEM_AO_VIVO));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A home screen built now shows the live button again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnAoVivo).getVisibility());
	}

	@Test
	public void consultaNaoPrendeATelaESemConexaoEsperaOIntervaloSemAoVivo() throws Exception {
		// a slow network: each request starts a second late
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			r.run();
		}).start());
		evento4201().addProperty("fim_minutos", -1);
		ShadowLooper looper = shadowOf(getMainLooper());
		// Runs only the next task, the poll, which sends the request and returns. The flag is
		// unchanged because no answer has come yet.
		looper.runOneTask();
		assertTrue(prefs.getBoolean(app, AppPrefs.TEM_AO_VIVO));
		// passar(0) moves no time and only waits for the late answer.
		passar(0);
		assertFalse(prefs.getBoolean(app, AppPrefs.TEM_AO_VIVO));

		// No active network from here on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		looper.runOneTask();
		// Without a network the next poll is scheduled 300000 ms ahead, the no-live interval, not
		// the 60 s used while live.
		assertEquals(SystemClock.uptimeMillis() + 300000, looper.getNextScheduledTaskTime().toMillis());
	}

	// ---- 2. live now -----------------------------------------------------------------------------------

	@Test
	public void aoVivoAgoraPedeLoginSemEntrarTocaECompartilha() throws Exception {
		// Not signed in, the play button leads to the login screen instead of the player.
		AoVivoListaActivity semLogin = pelaHome();
		semLogin.findViewById(R.id.imageViewAoVivoPlay).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(semLogin).getNextStartedActivity().getComponent().getClassName());

		// the second item has one chef, and a winner who is not that chef
		midia(105).getAsJsonObject("metadados").add("lutadores", JsonParser.parseString("[{\"nome\": \"Lúcia Campos\", \"sobrenome\": \"Campos\"}]"));
		midia(105).getAsJsonObject("metadados").addProperty("vencedor", "Paulo Teixeira");
		// Signs in before the screen is built, so this time play opens the player.
		entrar("ana", "ana-receitas");
		final AoVivoListaActivity a = pelaHome();
		// esperar polls the condition while the request runs. The adapter appears only once the
		// event's items have loaded.
		esperar(() -> lista(a, R.id.listViewItensAoVivo).getAdapter() != null);
		assertEquals(EVENTO, texto(a, R.id.textViewAoVivoTitulo));
		ListView itens = lista(a, R.id.listViewItensAoVivo);
		// Three items for the event, as the StubServer data lists them.
		assertEquals(3, itens.getAdapter().getCount());
		// the item's two chefs by surname, its winner marked
		View linha = itens.getAdapter().getView(0, null, itens);
		assertEquals("TEIXEIRA", ((TextView) linha.findViewById(R.id.textViewAoVivoUm)).getText().toString());
		assertEquals("ALVES", ((TextView) linha.findViewById(R.id.textViewAoVivoDois)).getText().toString());
		// The winner mark shows on the first chef's side.
		assertEquals(View.VISIBLE, linha.findViewById(R.id.imageViewResultadoUm).getVisibility());
		View umChef = itens.getAdapter().getView(1, null, itens);
		assertEquals("CAMPOS", ((TextView) umChef.findViewById(R.id.textViewAoVivoUm)).getText().toString());
		assertFalse(umChef.findViewById(R.id.imageViewResultadoUm).getVisibility() == View.VISIBLE
				|| umChef.findViewById(R.id.imageViewResultadoDois).getVisibility() == View.VISIBLE);
		// Tapping a row opens the metadata screen, passing the item's id 4102 as a String extra.
		linha.findViewById(R.id.linearLayoutItemAoVivo).performClick();
		Intent metadados = shadowOf(a).getNextStartedActivity();
		assertEquals(MetadadosActivity.class.getName(), metadados.getComponent().getClassName());
		// Compared as a String, since getStringExtra returns null for an extra stored as an int.
		assertEquals("4102", metadados.getStringExtra("idAoVivo"));

		a.findViewById(R.id.imageViewAoVivoPlay).performClick();
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerVideoActivity.class.getName(), player.getComponent().getClassName());
		// The player receives the event id both as a String extra and inside the serialized Midia.
		assertEquals("4201", player.getStringExtra("idAoVivo"));
		assertEquals(4201, ((Midia) player.getSerializableExtra("midiaAoVivo")).getIdGloboVideos());

		// Sharing goes through a chooser, so the actual send Intent sits inside the chooser's
		// EXTRA_INTENT.
		shadowOf(a).clickMenuItem(R.id.actionBarShare);
		Intent envio = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(EVENTO, envio.getStringExtra(Intent.EXTRA_SUBJECT));
		// While the event is live the text reads "Estou assistindo". For an upcoming event it
		// reads "Vou assistir", as the last test checks.
		assertEquals("Estou assistindo ao " + EVENTO + " no Receitas - http://127.0.0.1:18080/receitas/ao-vivo/massas-frescas",
				envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The flag still set over a cache with no live event (an empty answer stored offline, or an empty list): the screen opens, without a play button. */
	@Test
	public void aoVivoSemEventoGuardadoAbreSemBotaoDeTocar() throws Exception {
		// Each cached value gets a fresh activity, so the two cases do not affect each other.
		for (String guardado : new String[] { "", "{\"aovivo\": []}" }) {
			prefs.putBoolean(app, AppPrefs.TEM_AO_VIVO, true);
			prefs.putString(app, AppPrefs.AO_VIVO, guardado);
			AoVivoListaActivity a = Robolectric.buildActivity(AoVivoListaActivity.class).setup().get();
			assertEquals(View.GONE, a.findViewById(R.id.imageViewAoVivoPlay).getVisibility());
		}
	}

	/** Each live list paused and resumed (a dialog, the home key) before its answer can arrive still shows it; the screen is restored without the home. */
	@Test
	public void listasPausadasAntesDaRespostaAMostramAoVoltar() throws Exception {
		// Builds the lifecycle by hand, to put a pause and a resume between the first resume and
		// visible.
		ActivityController<AoVivoListaActivity> controle = Robolectric.buildActivity(AoVivoListaActivity.class).create().start().postCreate(null).resume().pause().resume().visible();
		final AoVivoListaActivity a = controle.get();
		esperar(() -> lista(a, R.id.listViewItensAoVivo).getAdapter() != null);
		assertEquals(3, lista(a, R.id.listViewItensAoVivo).getAdapter().getCount());
		((TabHost) a.findViewById(R.id.mytabhost)).setCurrentTab(1);
		// the videos tab's fragment starts (and asks) on the next pass of the main loop
		shadowOf(getMainLooper()).idle();
		// Paused and resumed again, so the videos tab's request meets the same pause.
		controle.pause().resume();
		esperar(() -> lista(a, R.id.listViewItensAoVivoVideo).getAdapter() != null);
		// Left paused while the event ends, so the next screen opens with nothing live.
		controle.pause();

		evento4201().addProperty("fim_minutos", -1);
		// 60 s is one live interval, so the poll sees the ended event.
		passar(60);
		final AoVivoListaActivity l = Robolectric.buildActivity(AoVivoListaActivity.class).create().start().postCreate(null).resume().pause().resume().visible().get();
		esperar(() -> lista(l, R.id.listViewAoVivo).getAdapter() != null);
		// With nothing live the screen shows the event list instead, holding one upcoming event.
		assertEquals(1, lista(l, R.id.listViewAoVivo).getAdapter().getCount());
	}

	/** The live screen's own request failing (the flag and the cached event still there): the item lists stay empty, the waits end. */
	@Test
	public void pedidoQueFalhaDeixaAsListasDoAoVivoVaziasSemCair() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the home's highlights have loaded before eventos is removed.
		esperar(() -> ((TextView) main.findViewById(R.id.textViewDestaques)).length() > 0);
		// Removing the key makes every event request fail until finally puts it back.
		JsonElement eventos = StubServer.data().remove("eventos");
		try {
			AoVivoListaActivity a = Robolectric.buildActivity(AoVivoListaActivity.class).setup().get();
			// esperando stays true while a ProgressDialog shows, so its end means the request has
			// finished.
			esperar(() -> !esperando());
			((TabHost) a.findViewById(R.id.mytabhost)).setCurrentTab(1);
			esperar(() -> !esperando());
			// No adapter at all, not an empty one: the failed request never sets one.
			assertNull(lista(a, R.id.listViewItensAoVivo).getAdapter());
			assertNull(lista(a, R.id.listViewItensAoVivoVideo).getAdapter());
		} finally {
			StubServer.data().add("eventos", eventos);
		}
	}

	/** Whether a waiting dialog shows. */
	private static boolean esperando() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dialogs that were later dismissed, so isShowing is
			// checked too.
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	// ---- 3. nothing live -------------------------------------------------------------------------------

	@Test
	public void semAoVivoProximosEventosPeloMenu() throws Exception {
		evento4201().addProperty("fim_minutos", -1);
		passar(60);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = lista(main, android.R.id.list);
		// Finds the entry by its label text, starting from row 1.
		for (int i = 1; i < menu.getAdapter().getCount(); i++) {
			if ("Ao Vivo".equals(((MenuItem) menu.getAdapter().getItem(i)).getTexto())) {
				// performItemClick goes through the list's click listener, just as a tap would.
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AoVivoListaActivity.class.getName(), intent.getComponent().getClassName());
		// The menu passes a title and the from_menu flag. The screen turns these into "Próximos
		// Eventos" when nothing is live.
		assertEquals("Ao Vivo", intent.getStringExtra("title"));
		assertTrue(intent.getBooleanExtra("from_menu", false));
		ActivityController<AoVivoListaActivity> controle = Robolectric.buildActivity(AoVivoListaActivity.class, intent).setup();
		final AoVivoListaActivity l = controle.get();
		assertEquals("Próximos Eventos", texto(l, R.id.actionBarTitle));
		esperar(() -> lista(l, R.id.listViewAoVivo).getAdapter() != null);
		ListView eventos = lista(l, R.id.listViewAoVivo);
		assertEquals(1, eventos.getAdapter().getCount());
		View linha = eventos.getAdapter().getView(0, null, eventos);
		assertEquals("Festival de sobremesas", ((TextView) linha.findViewById(R.id.infoChapeu)).getText().toString());
		// Tapping the upcoming event starts AoVivoActivity. The list screen is then paused, as
		// leaving it would pause it.
		eventos.performItemClick(linha, 0, 0);
		controle.pause();

		final AoVivoActivity a = Robolectric.buildActivity(AoVivoActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		esperar(() -> lista(a, R.id.listViewItensAoVivo).getAdapter() != null);
		assertEquals("Festival de sobremesas", texto(a, R.id.textViewAoVivoTitulo));
		// An event that has not started gets no play button.
		assertEquals(View.GONE, a.findViewById(R.id.imageViewAoVivoPlay).getVisibility());
		// The items leave out the first media (the event's highlight): 107 and 111, both with a video.
		assertEquals(2, lista(a, R.id.listViewItensAoVivo).getAdapter().getCount());
		((TabHost) a.findViewById(R.id.mytabhost)).setCurrentTab(1);
		esperar(() -> lista(a, R.id.listViewItensAoVivoVideo).getAdapter() != null);
		// The videos tab also lists two, and switching tabs leaves the items list as it was.
		assertEquals(2, lista(a, R.id.listViewItensAoVivoVideo).getAdapter().getCount());
		assertEquals(2, lista(a, R.id.listViewItensAoVivo).getAdapter().getCount());

		shadowOf(a).clickMenuItem(R.id.actionBarShare);
		Intent envio = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share subject comes from the highlighted media, not from the event title.
		assertEquals("Pudim de leite condensado", envio.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Vou assistir ao Festival de sobremesas ao vivo no Receitas - http://127.0.0.1:18080/receitas/ao-vivo/festival-de-sobremesas",
				envio.getStringExtra(Intent.EXTRA_TEXT));
	}
}
