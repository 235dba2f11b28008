/*
 * Drives the app's first screens under Robolectric: the splash launch with its version-check
 * dialog, the highlights pager on the main screen, the slide menu shared by several activities,
 * and the live button. Each test builds activities with Robolectric and reads the next started
 * intent from the shadow, so navigation is checked as intents and not as real screen changes.
 * lancar runs a splash through its version broadcast and timer and returns the intent the splash
 * starts, and the tests build MainActivity from that intent. Preferences written through AppPrefs
 * carry over between launches within a test. Data in StubServer that a test changes in place is
 * restored in a finally block.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.custom.InfiniteViewPager;
import br.tv.horizonte.vod.padrao.android.task.AppVersionTask;
import br.tv.horizonte.vod.padrao.android.vo.AppVersion;
import br.tv.horizonte.vod.padrao.android.vo.MenuItem;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Launch, home highlights, slide menu and live button, through the screens as the app joins them. */
public class HomeTest extends AppTest {

	// ---- 1. launch and version check ------------------------------------------------------------------

	@Test
	public void versaoRegularMostraDialogoEDepoisGuardaARecusa() throws Exception {
		// The intent returned by lancar carries a "versao" extra when a newer version was found,
		// and building MainActivity from it is what shows the version dialog.
		Intent intent = lancar();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		AlertDialog dialogo = dialogoDeVersao();
		assertEquals(main.getString(R.string.atualizacao_disponivel), shadowOf(dialogo).getTitle());
		assertEquals("Atualizar", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Declining a regular update keeps the app open and stores the refusal under "248", with
		// the declined version name "1.1" under "374".
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's work is posted to the main looper, so idling it must come before the
		// finishing state and the prefs are read.
		shadowOf(getMainLooper()).idle();

		assertFalse(main.isFinishing());
		AppPrefs prefs = new AppPrefs(main);
		assertTrue(prefs.getBoolean(main, "248"));
		assertEquals("1.1", prefs.getString(main, "374"));

		// On a second launch with the refusal stored, the splash no longer attaches the version,
		// so no dialog is shown.
		intent = lancar();
		assertFalse(intent.hasExtra("versao"));
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertNull(dialogoDeVersao());
	}

	@Test
	public void atualizarAbreALojaEFecha() throws Exception {
		// The intent is built by hand with an AppVersion and skips the splash, because
		// MainActivity only reads the extra.
		Intent intent = new Intent().putExtra("versao", new AppVersion("1.1", "normal", "Novas receitas e correções."));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		dialogoDeVersao().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The positive button starts a market URI for the app's own package and then finishes the
		// main screen.
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void versaoCriticaEObrigatoriaEDepoisFechaOApp() throws Exception {
		// The first application's version list in StubServer data is changed in place, so the
		// entry added here is removed in finally to keep later tests unaffected.
		JsonArray versoes = StubServer.data().getAsJsonArray("aplicativos").get(0).getAsJsonObject().getAsJsonArray("versoes");
		JsonObject critica = JsonParser.parseString("{codigo: 3, nome: '2.0', nivel: 'crítica', mensagem: 'Nova API.'}").getAsJsonObject();
		versoes.add(critica);
		Context app = RuntimeEnvironment.getApplication();
		// The refusal stored here names "2.0", the same version on offer, yet the dialog still
		// appears with the mandatory title, so a critical level is not silenced by an earlier
		// refusal.
		new AppPrefs(app).putString(app, "374", "2.0");
		new AppPrefs(app).putBoolean(app, "248", true);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class, lancar()).setup().get();
			AlertDialog dialogo = dialogoDeVersao();
			assertEquals(main.getString(R.string.atualizacao_disponivel_obrigatoria), shadowOf(dialogo).getTitle());
			// For a mandatory update the negative button closes the app instead of leaving it
			// open.
			dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(getMainLooper()).idle();
			assertTrue(main.isFinishing());
		} finally {
			versoes.remove(critica);
		}
	}

	@Test
	public void recusaDeOutraVersaoNaoValeMais() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppPrefs prefs = new AppPrefs(app);
		// A refusal recorded for "1.0" does not cover the newer version, so the launch offers it
		// again and the stale "248" key is removed.
		prefs.putString(app, "374", "1.0");
		prefs.putBoolean(app, "248", true);
		assertTrue(lancar().hasExtra("versao"));
		assertFalse(prefs.contains(app, "248"));
	}

	@Test
	public void semVersaoNovaNaoHaDialogo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With the installed versionCode raised to 2, the check attaches no version, and the
		// splash still goes to MainActivity.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Intent intent = lancar();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.hasExtra("versao"));
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertNull(dialogoDeVersao());
	}

	// ---- 2. highlights ---------------------------------------------------------------------------------

	@Test
	public void destaquesMostramDeslizamEAbremMetadadosEPlayerOuLogin() throws Exception {
		MainActivity main = home();
		assertEquals("Bolo de cenoura da Marina", texto(main, R.id.textViewDestaques));
		assertEquals("A receita que abre a primeira temporada de Cozinha Prática.", texto(main, R.id.textViewDescricaoDestaques));
		// Tapping the highlight area opens the details screen for the current highlight, id 101,
		// while the watch button on the same highlight goes straight to the player.
		main.findViewById(R.id.Main).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MetadadosActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101L, ((Midia) intent.getSerializableExtra("midia")).getId());
		main.findViewById(R.id.btnAssistirDestaques).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayerVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101L, ((Midia) intent.getSerializableExtra("midia")).getId());

		InfiniteViewPager pager = (InfiniteViewPager) main.findViewById(R.id.viewPagerDestaques);
		// Moving the main pager one page also moves the rail pager to the same position, and
		// watching the second highlight opens LoginActivity instead of the player.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("Costela no bafo", texto(main, R.id.textViewDestaques));
		assertEquals(pager.getCurrentItem(), ((InfiniteViewPager) main.findViewById(R.id.viewPagerTrilhoDestaques)).getCurrentItem());
		main.findViewById(R.id.btnAssistirDestaques).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// back from the first highlight: the last one
		pager.setCurrentItem(pager.getCurrentItem() - 2);
		assertEquals("Torta de licor de chocolate", texto(main, R.id.textViewDestaques));
		// paging on, the pager holds only the page shown and its two neighbours
		for (int i = 0; i < 4; i++) {
			// Passing false jumps without a scroll animation, so each change takes effect at once.
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
		assertEquals(3, pager.getChildCount());
	}

	@Test
	public void assistirAntesDosDestaquesAbreOPlayerSemMidia() throws Exception {
		// The user signs in first, so the tap reaches the player, and it carries no "midia" extra
		// only because no highlight has arrived yet.
		entrar("ana", "ana-receitas");
		// the highlights' request never answers
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnAssistirDestaques).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayerVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.hasExtra("midia"));
	}

	@Test
	public void carregandoDaHomeDepoisDeOutraTelaFechadaESeu() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.Main).performClick();
		// Another activity is built and fully destroyed first, and showLoading on the main screen
		// must still attach its dialog to the main screen and not to the destroyed one.
		Robolectric.buildActivity(MetadadosActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
		main.showLoading();
		Dialog carregando = ShadowDialog.getLatestDialog();
		// The dialog's context is a wrapper around the activity, so its base context is the value
		// compared.
		assertSame(main, ((ContextWrapper) carregando.getContext()).getBaseContext());
		assertTrue(carregando.isShowing());
		main.dismissLoading();
		assertFalse(carregando.isShowing());
	}

	@Test
	public void destaquesChegamAHomePausadaEDeVoltaAntesDaResposta() throws Exception {
		// The lifecycle is stepped by hand with a pause and a resume before visible, so the
		// highlights' answer may arrive after the screen left the resumed state and came back, and
		// the title must still be filled.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().pause().resume().visible().get();
		esperar(() -> texto(main, R.id.textViewDestaques).length() > 0);
		assertEquals("Bolo de cenoura da Marina", texto(main, R.id.textViewDestaques));
	}

	// ---- 3. slide menu ---------------------------------------------------------------------------------

	@Test
	public void botaoDoMenuAbreEFechaComOsItensDeQuemNaoEntrouEItemAbreSuaTela() throws Exception {
		// No one is signed in, so the menu must list the not-logged-in item array.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = main.findViewById(R.id.menu_frame);
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.btnMenu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// itens leaves out row 0, the search header, so only the menu items are compared with the
		// array.
		assertArrayEquals(main.getResources().getStringArray(R.array.array_menu_item_texto_nao_logado), itens(main));
		main.findViewById(R.id.btnMenu).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		main.findViewById(R.id.btnMenu).performClick();
		// Choosing an item starts its activity with from_menu set, the title under both "titulo"
		// and "title", and the "ga" key, and it closes the menu.
		escolher(main, "Categorias");

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoriasActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("from_menu", false));
		assertEquals("Categorias", intent.getStringExtra("titulo"));
		assertEquals("categorias", intent.getStringExtra("ga"));
		assertEquals("Categorias", intent.getStringExtra("title"));
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void cabecalhoDeBuscaEItemDaBarraAbremABusca() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnMenu).performClick();
		ListView lista = lista(main);
		// Row 0 of the menu list is the search header, and clicking its view opens SearchActivity
		// with titulo "busca".
		lista.getAdapter().getView(0, null, lista).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("busca", intent.getStringExtra("titulo"));

		CategoriasActivity categorias = Robolectric.buildActivity(CategoriasActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(categorias);
		// onCreatePanelMenu fills a RoboMenu so the inflated options items can be checked, and the
		// search action then opens the same SearchActivity.
		categorias.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNotNull(menu.findItem(R.id.actionBarBusca));
		assertTrue(shadowOf(categorias).clickMenuItem(R.id.actionBarBusca));
		assertEquals(SearchActivity.class.getName(), shadowOf(categorias).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void escolherATelaAtualSoFechaOMenuEInicioEmOutraAbreAHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnMenu).performClick();
		// Choosing the highlights item on the main screen, which already shows them, only closes
		// the menu and starts nothing.
		escolher(main, main.getString(R.string.menu_destaques));
		assertEquals(View.GONE, main.findViewById(R.id.menu_frame).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.btnMenu).performClick();
		escolher(main, "Sobre");
		AboutActivity sobre = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// On the about screen, choosing about itself likewise only closes the menu, while the
		// highlights item leads back to MainActivity.
		sobre.toggleMenu(null);
		escolher(sobre, "Sobre");
		assertEquals(View.GONE, sobre.findViewById(R.id.menu_frame).getVisibility());
		assertNull(shadowOf(sobre).getNextStartedActivity());

		sobre.toggleMenu(null);
		escolher(sobre, main.getString(R.string.menu_destaques));
		assertEquals(MainActivity.class.getName(), shadowOf(sobre).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- 4. live button --------------------------------------------------------------------------------

	@Test
	public void botaoAoVivoSoApareceComTemAoVivoEAbreALista() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppPrefs prefs = new AppPrefs(app);
		// TEM_AO_VIVO starts out true in the prefs, and with it the live button is visible.
		assertTrue(prefs.getBoolean(app, AppPrefs.TEM_AO_VIVO));
		ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
		View aoVivo = controle.get().findViewById(R.id.btnAoVivo);
		assertEquals(View.VISIBLE, aoVivo.getVisibility());

		aoVivo.performClick();
		Intent intent = shadowOf(controle.get()).getNextStartedActivity();
		assertEquals(AoVivoListaActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Ao Vivo", intent.getStringExtra("title"));

		prefs.putBoolean(app, AppPrefs.TEM_AO_VIVO, false);
		// The button is checked against the prefs again on resume, so clearing the flag and then
		// pausing and resuming hides it as INVISIBLE, which keeps its layout space.
		controle.pause().resume();
		assertEquals(View.INVISIBLE, aoVivo.getVisibility());
	}

	// ---- helpers ---------------------------------------------------------------------------------------

	/** The launcher: the splash, its version check against the stand-in, the timer; returns the intent it starts. */
	private static Intent lancar() throws Exception {
		// Version-check broadcasts are counted before the splash starts, so the wait below ends
		// only when this splash has sent its own check and not on an earlier one.
		final int antes = verificacoes();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		esperar(() -> verificacoes() > antes);
		// After the check the splash still waits on a timer, and idling the main looper for six
		// seconds runs past it so that the splash finishes and starts the next activity.
		assertFalse(splash.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private static int verificacoes() {
		int n = 0;
		// The shadow keeps every broadcast the application sent, so counting the ones with the
		// check action gives the number of checks so far: after two earlier launches this returns
		// 2, and the next launch is seen when it reaches 3.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += AppVersionTask.INTENT_APPVERSION_CHECK.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	private static AlertDialog dialogoDeVersao() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so loading dialogs are excluded
			// explicitly, and only a showing dialog counts, with the first match returned and null
			// when none is showing.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static MainActivity home() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This waits until the highlights' title is non-empty, which means the first highlight has
		// loaded and been bound.
		esperar(() -> texto(main, R.id.textViewDestaques).length() > 0);
		return main;
	}

	private static String texto(BaseActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static ListView lista(BaseActivity main) {
		return (ListView) main.findViewById(android.R.id.list);
	}

	/** The menu's item texts (the search header left out). */
	private static String[] itens(BaseActivity main) {
		ListAdapter adapter = lista(main).getAdapter();
		List<String> textos = new ArrayList<String>();
		// Counting starts at 1 to skip the search header row.
		for (int i = 1; i < adapter.getCount(); i++) {
			textos.add(((MenuItem) adapter.getItem(i)).getTexto());
		}
		return textos.toArray(new String[0]);
	}

	/** Taps the menu row with that text as the list delivers it. */
	private static void escolher(BaseActivity main, String texto) {
		ListView lista = lista(main);
		for (int i = 1; i < lista.getAdapter().getCount(); i++) {
			if (texto.equals(((MenuItem) lista.getAdapter().getItem(i)).getTexto())) {
				// performItemClick goes through the list's item listener with a newly built row
				// view and with position and id both set to i.
				lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
				return;
			}
		}
		// A missing text fails the test and names the item that was sought.
		throw new AssertionError("sem item " + texto);
	}
}
