/*
 * Covers the account side of the app with Robolectric and StubServer. The tests check sign-in and
 * sign-out and what they leave in SharedPreferences and the side menu, the favourites and watched
 * lists with their pencil, check and delete flow, the info web pages, and linking a Twitter
 * account. They sign in through AppTest.entrar, drive WebViewClient callbacks and dialogs by hand,
 * and read results both from the views and from the user's JSON on the server, which AppTest
 * restores after each test. Helpers at the end open a screen with the menu extras, wait for the
 * list, read ids through FavoritosAssistindoAdapter and run the whole delete flow.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.vo.MenuItem;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import server.StubServer;

/** Sign-in, the user's lists, the web pages and Twitter connect. */
public class ContaTest extends AppTest {

	// ---- 1. sign in / sign out -------------------------------------------------------------------------

	@Test
	public void entrarGuardaUsuarioETokenEDeNovoDesconectaESenhaErradaFicaFora() throws Exception {
		// entrar returns only after the page is hidden, so the token and the user are stored by
		// now.
		LoginActivity login = entrar("ana", "ana-receitas");

		assertTrue(login.isFinishing());
		SharedPreferences vodUser = login.getSharedPreferences("VodUser", Context.MODE_PRIVATE);
		// With 0 as the default, a missing id key fails the assertion.
		assertEquals(1001, vodUser.getLong("vodUser", 0));
		assertEquals("ana", vodUser.getString("vodUsername", null));
		AppPrefs prefs = new AppPrefs(login);
		assertFalse(prefs.getString(login, AppPrefs.TOKEN_CODIGO).isEmpty());
		// The expiry is an absolute time in milliseconds, which lies later than now right after
		// sign-in.
		assertTrue(prefs.getLong(login, AppPrefs.TOKEN_EXPIRACAO) > System.currentTimeMillis());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A home screen built after sign-in lists the signed-in menu texts, read through the menu
		// helper below.
		assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.array_menu_item_texto_logado)), menu(main));

		// LoginActivity signs the current user out before its form
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webview);
		// The form URL is read from the WebView shadow's last loaded URL.
		String formulario = shadowOf(web).getLastLoadedUrl();

		assertFalse(AppCommon.getVodApplication(login).getUsuario().getSuccess());
		assertEquals(StubServer.BASE + "/receitas/auth/authorize", formulario);
		// A wrong password brings no 302, so urlDeRetorno returns null.
		assertNull(urlDeRetorno("ana", "errada"));
		// the form answers itself again: the browser starts the same page
		shadowOf(web).getWebViewClient().onPageStarted(web, formulario, null);
		shadowOf(getMainLooper()).idle();
		assertFalse(AppCommon.getVodApplication(login).getUsuario().getSuccess());
		assertFalse(login.isFinishing());
		// a blank page (an opaque URL, without a path) starts and finishes
		shadowOf(web).getWebViewClient().onPageStarted(web, "about:blank", null);
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		// The latest dialog is no longer showing once a page without a path has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the right one: the UI thread does not wait for the sign-in, whose end hides the page
		shadowOf(web).getWebViewClient().onPageStarted(web, urlDeRetorno("ana", "ana-receitas"), null);
		// The page is still visible right after onPageStarted returns, so the sign-in work has not
		// run on the UI thread.
		assertEquals(View.VISIBLE, web.getVisibility());
		esperar(() -> web.getVisibility() == View.GONE);
		assertTrue(login.isFinishing());
	}

	@Test
	public void codigoRecusadoOuSemRespostaNaoEntraNemGuardaTokenEFechaOAguarde() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webview);

		// a code the server refuses; a token address no attempt gets an answer from, as with an unknown host
		for (String token : new String[] { "/receitas/vod/auth/token-access-tk/?code=vencido", "/nenhum/vod/auth/token-access-tk/?code=x" }) {
			// onPageStarted with a token URL shows a ProgressDialog; the wait ends only when that
			// dialog closes, whether the server refused the code or nothing answers the path.
			shadowOf(web).getWebViewClient().onPageStarted(web, StubServer.BASE + token, null);
			final Dialog aguarde = ShadowDialog.getLatestDialog();
			assertTrue(aguarde instanceof ProgressDialog && aguarde.isShowing());
			esperar(() -> !aguarde.isShowing());
		}

		assertFalse(AppCommon.getVodApplication(login).getUsuario().getSuccess());
		// contains, rather than an empty value, shows that no token key was written at all.
		assertFalse(new AppPrefs(login).contains(login, AppPrefs.TOKEN_CODIGO));
		assertFalse(login.isFinishing());
	}

	@Test
	public void sairPeloMenuPerguntaLimpaOLoginEGuardaAutorizadorEUsuario() throws Exception {
		entrar("ana", "ana-receitas");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lista = main.slideMenuFragment.getListView();
		// The menu helper skips rows that are not MenuItem while the ListView counts its headers,
		// so the header count is added to turn the item index into a list position.
		int sair = menu(main).indexOf(main.getString(R.string.menu_logout)) + lista.getHeaderViewsCount();

		lista.performItemClick(lista.getAdapter().getView(sair, null, lista), sair, sair);
		assertEquals("Deseja realmente sair?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Clicks yes in the confirmation dialog; the idle then runs what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		SharedPreferences vodUser = main.getSharedPreferences("VodUser", Context.MODE_PRIVATE);
		// Sign-out removes the id and token keys while keeping the authorizer and the username.
		assertFalse(vodUser.contains("vodUser") || vodUser.contains("vodToken"));
		assertEquals("receitas", vodUser.getString("vodAutorizador", null));
		assertEquals("ana", vodUser.getString("vodUsername", null));
		assertFalse(AppCommon.getVodApplication(main).getUsuario().getSuccess());
		assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.array_menu_item_texto_nao_logado)), menu(main));
	}

	// ---- 2. watch later ----------------------------------------------------------------------------------

	@Test
	public void favoritosDoServidorLapisMarcaEExcluirRemoveNoServidorENaLista() throws Exception {
		// The server's favourites array is replaced before sign-in, so the list shows these eight
		// ids in this order.
		usuario("ana").add("favoritos", JsonParser.parseString("[102, 107, 101, 103, 104, 105, 106, 108]"));
		// a duration of minutes and seconds only, with no minutes
		midia(102).addProperty("duracao", "00:45");
		// itemChecked is static, so it is cleared of entries from earlier tests before the size
		// check below.
		FavoritosAssistindoAdapter.itemChecked.clear();
		entrar("ana", "ana-receitas");
		FavoritosActivity a = abrir(FavoritosActivity.class, true);
		ListView lista;
		try {
			lista = lista(a);
		} finally {
			// The duration is restored only after the rows are loaded, since they were built from
			// the changed value.
			midia(102).addProperty("duracao", "00:18:05");
		}
		List<Long> ids = ids(lista);
		assertEquals(Arrays.asList(102L, 107L, 101L, 103L, 104L, 105L, 106L, 108L), ids);
		assertEquals("00:45", ((TextView) lista.getChildAt(0).findViewById(R.id.textViewFavoritoAssistindoTempo)).getText().toString());
		// one check state a row, however many rows are drawn
		assertEquals(ids.size(), FavoritosAssistindoAdapter.itemChecked.size());

		// excluirMarcando returns a long, which boxes to Long, so List.remove(Object) removes that
		// value rather than an index.
		ids.remove(excluirMarcando(a, a::edit, a::delete, lista, 0));

		esperar(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Receita " + a.getString(R.string.favorito_dialog_excluido_sucesso), textoDoToast());
		assertEquals(ids, ids(lista));
		// Gson prints the array without spaces, so the spaces are removed from the list's toString
		// before comparing.
		assertEquals(ids.toString().replace(" ", ""), usuario("ana").get("favoritos").toString());
	}

	@Test
	public void semFavoritosMostraAMensagemDeListaVazia() throws Exception {
		entrar("bruno", "bruno-receitas");
		final FavoritosActivity a = abrir(FavoritosActivity.class, true);

		esperar(() -> a.findViewById(R.id.textViewMidiaEmpty) != null);
		assertEquals(a.getString(R.string.texto_media_empty_favorito), ((TextView) a.findViewById(R.id.textViewMidiaEmpty)).getText().toString());
	}

	@Test
	public void excluirDepoisDeGirarATelaPerguntaPelaListaRestaurada() throws Exception {
		entrar("ana", "ana-receitas");
		Intent intent = new Intent().putExtra("from_menu", true).putExtra("titulo", "titulo");
		// recreate() destroys and rebuilds the activity as a rotation would, so the delete runs
		// against the restored list.
		FavoritosActivity a = Robolectric.buildActivity(FavoritosActivity.class, intent).setup().recreate().get();
		perguntaAoExcluirAPrimeira(a, a::edit, a::delete);
		AssistidosActivity b = Robolectric.buildActivity(AssistidosActivity.class, intent).setup().recreate().get();
		perguntaAoExcluirAPrimeira(b, b::edit, b::delete);
	}

	/** The pencil, the first row checked and delete ask about that one recipe. */
	private static void perguntaAoExcluirAPrimeira(BaseActivity a, Consumer<View> lapis, Consumer<View> excluir) throws Exception {
		ListView lista = lista(a);
		lapis.accept(a.findViewById(R.id.btn_lapis));
		// caixa idles the looper before it reads the check box of the first drawn row.
		caixa(lista, 0).setChecked(true);
		excluir.accept(a.findViewById(R.id.btn_delete));
		// The dialog names the single checked recipe between its two title strings.
		assertEquals(a.getString(R.string.favorito_assistindo_dialog_titulo_1) + " receita " + a.getString(R.string.favorito_assistindo_dialog_titulo_2),
				mensagemDoDialogo());
	}

	// ---- 3. watched --------------------------------------------------------------------------------------

	@Test
	public void assistidosComProgressoEExcluirRemoveNoServidorENaListaQueOToqueSegue() throws Exception {
		for (String id : new String[] { "102", "103", "105", "106", "107", "108" }) {
			// Six media get a progress entry on the user's record before sign-in.
			usuario("ana").getAsJsonObject("progresso").add(id, JsonParser.parseString("{\"resultado\": 50, \"data\": \"2024-05-01 10:00:00\"}"));
		}
		entrar("ana", "ana-receitas");
		AssistidosActivity a = abrir(AssistidosActivity.class, true);
		ListView lista = lista(a);
		List<Long> ids = ids(lista);
		assertEquals(Arrays.asList(104L, 102L, 103L, 105L, 106L, 107L, 108L, 101L), ids);
		// Position 7 is id 101, whose progress comes from the record the user already had.
		assertEquals(35.5, ((FavoritosAssistindoAdapter) lista.getAdapter()).getItem(7).getProgress().getResultado(), 0);

		long excluido = excluirMarcando(a, a::edit, a::delete, lista, 0);
		// The position is saved before the removal, so the tap below hits the row that moved into
		// that slot.
		int posicao = ids.indexOf(excluido);
		ids.remove(posicao);

		esperar(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Receita " + a.getString(R.string.assistindo_dialog_excluido_sucesso), textoDoToast());
		assertEquals(ids, ids(lista));
		assertEquals(ids.size(), usuario("ana").getAsJsonObject("progresso").size());
		// The server's progress object loses exactly the deleted key.
		assertFalse(usuario("ana").getAsJsonObject("progresso").has("" + excluido));
		// the row now in the deleted one's place opens its own recipe
		lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
		assertEquals((long) ids.get(posicao), ((Midia) shadowOf(a).getNextStartedActivity().getSerializableExtra("midia")).getId());
	}

	@Test
	public void excluirSemNadaMarcadoAvisaENaoApagaNemImpedeMarcarNosAssistidos() throws Exception {
		entrar("ana", "ana-receitas");
		FavoritosActivity favoritos = abrir(FavoritosActivity.class, true);
		lista(favoritos);
		favoritos.edit(favoritos.findViewById(R.id.btn_lapis));
		favoritos.delete(favoritos.findViewById(R.id.btn_delete));
		assertEquals(favoritos.getString(R.string.favorito_assistindo_dialog_nao_selecionado), mensagemDoDialogo());
		assertEquals("[102,107]", usuario("ana").get("favoritos").toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		AssistidosActivity a = abrir(AssistidosActivity.class, true);
		perguntaAoExcluirAPrimeira(a, a::edit, a::delete);
	}

	/** Each list paused and resumed (a dialog, the home key) before its answer can arrive still shows it. */
	@Test
	public void listasPausadasAntesDaRespostaAMostramAoVoltar() throws Exception {
		entrar("ana", "ana-receitas");
		// Each entry pairs a screen class with the ids that the user's record holds for it.
		Object[][] telas = { { FavoritosActivity.class, Arrays.asList(102L, 107L) }, { AssistidosActivity.class, Arrays.asList(104L, 101L) } };
		for (Object[] tela : telas) {
			@SuppressWarnings("unchecked")
			BaseActivity a = Robolectric.buildActivity((Class<? extends BaseActivity>) tela[0], new Intent().putExtra("from_menu", true).putExtra("titulo", "titulo"))
					.create().start().postCreate(null).resume().pause().resume().visible().get();
			assertEquals(tela[1], ids(lista(a)));
		}
	}

	@Test
	public void excluirPeloMenuDeOpcoesMantemOTituloDosAssistidos() throws Exception {
		entrar("ana", "ana-receitas");
		AssistidosActivity a = abrir(AssistidosActivity.class, true);
		lista(a);
		// Only the menu opens this screen, and its bar holds the pencil the screen looks up; the options
		// items are the screen's own when opened without from_menu.
		a.getIntent().removeExtra("from_menu");
		a.onCreateOptionsMenu(new MenuBuilder(a));

		// optionsMenu holds the items that onCreateOptionsMenu added; pencil and then delete go
		// through onOptionsItemSelected, as taps in the bar would.
		a.onOptionsItemSelected(a.optionsMenu.findItem(R.id.actionBarPencil));
		a.onOptionsItemSelected(a.optionsMenu.findItem(R.id.actionBarDelete));

		// The bar title is still the watched screen's title after the delete.
		assertEquals(a.getString(R.string.menu_assistidos), a.getSupportActionBar().getTitle());
	}

	// ---- 4. web pages ------------------------------------------------------------------------------------

	@Test
	public void paginasCarregamAsUrlsDoInfo() throws Exception {
		Object[][] paginas = { { AboutActivity.class, "conheca_o_produto" }, { FAQActivity.class, "perguntas_e_respostas" },
				{ ComoAssinarActivity.class, "como_assinar" }, { ComoAssistirActivity.class, "como_assistir" } };
		for (Object[] pagina : paginas) {
			@SuppressWarnings("unchecked")
			BaseActivity a = abrir((Class<? extends BaseActivity>) pagina[0], true);
			final WebView web = (WebView) a.findViewById(R.id.webview);
			// Each page loads from StubServer under /receitas/paginas/ plus its name; the wait
			// compares that URL with the WebView's last loaded URL.
			final String url = StubServer.BASE + "/receitas/paginas/" + pagina[1];
			esperar(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
		}
	}

	// ---- 5. Twitter --------------------------------------------------------------------------------------

	@Test
	public void twitterRecusadoAvisaFalhaEAutorizadoSalvaOTokenNoPerfilSemMudarONome() throws Exception {
		entrar("ana", "ana-receitas");
		TwitterActivity a = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		// The request token is fetched in the background; the wait needs it saved in the default
		// preferences and the authorize page loaded.
		esperar(() -> !prefs.getString("oauth_token", "").isEmpty() && shadowOf(web).getLastLoadedUrl() != null);
		String autorizar = shadowOf(web).getLastLoadedUrl();
		assertTrue(autorizar.startsWith(a.getString(R.string.AUTHORIZE_URL)));

		// the browser follows the authorize page back to the callback
		HttpURLConnection con = (HttpURLConnection) new URL(autorizar).openConnection();
		con.setInstanceFollowRedirects(false);
		// With redirects off, the Location header of the authorize URL is the callback that the
		// browser would land on.
		String volta = con.getHeaderField("Location");
		// a save the server refuses (it no longer knows the user) is told as a failure, on the same screen
		usuario("ana").addProperty("id", 0);
		shadowOf(web).getWebViewClient().onPageStarted(web, volta, null);
		esperar(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.change_user_data_dialog_salvo_falha), textoDoToast());
		assertFalse(a.isFinishing());
		usuario("ana").addProperty("id", 1001);

		// The same callback again, which is now accepted.
		shadowOf(web).getWebViewClient().onPageStarted(web, volta, null);
		// the UI thread does not wait for the save
		assertFalse(a.isFinishing());
		esperar(() -> a.isFinishing());

		assertEquals(a.getString(R.string.change_user_data_dialog_twitter_sucesso), textoDoToast());
		// The saved twitter key equals the oauth_token kept in the default preferences.
		assertEquals(prefs.getString("oauth_token", ""), usuario("ana").getAsJsonObject("twitter").get("key").getAsString());
		assertEquals("Ana Débora Ribeiro", usuario("ana").get("nome").getAsString());
		assertTrue(a.isFinishing());
	}

	// ---- helpers -----------------------------------------------------------------------------------------

	private static <T extends BaseActivity> T abrir(Class<T> tela, boolean doMenu) {
		Intent intent = new Intent();
		if (doMenu) {
			// doMenu adds the two extras that the side menu sets; without it the intent carries
			// none.
			intent.putExtra("from_menu", true).putExtra("titulo", "titulo");
		}
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	private static ListView lista(BaseActivity a) throws Exception {
		final ListView lista = (ListView) a.findViewById(R.id.listViewFavoritosAssistidos);
		// Waits for an adapter and at least one drawn row.
		esperar(() -> lista.getAdapter() != null && lista.getChildCount() > 0);
		return lista;
	}

	private static List<Long> ids(ListView lista) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Reads the item objects through the adapter rather than the views, so rows that are
			// off screen count too.
			ids.add(((FavoritosAssistindoAdapter) lista.getAdapter()).getItem(i).getId());
		}
		return ids;
	}

	private static CheckBox caixa(ListView lista, int linha) throws Exception {
		// Runs queued main-looper work first, so the child at linha reflects the latest list
		// state.
		shadowOf(getMainLooper()).idle();
		return (CheckBox) lista.getChildAt(linha).findViewById(R.id.check);
	}

	/** The pencil, the list scrolled to its end, one row on screen checked, delete, and yes in the dialog; the checked id. */
	private static long excluirMarcando(BaseActivity a, Consumer<View> lapis, Consumer<View> excluir, ListView lista, int linha) throws Exception {
		lapis.accept(a.findViewById(R.id.btn_lapis));
		// Selecting the last item scrolls the list, so child linha no longer sits at adapter
		// position linha.
		lista.setSelection(lista.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, caixa(lista, linha).getVisibility());
		// Checks that the list really scrolled, so the offset between child index and position is
		// exercised.
		assertTrue(lista.getFirstVisiblePosition() > 0);
		caixa(lista, linha).setChecked(true);
		// Maps the checked child to its item by adding the first visible position to the child
		// index.
		long marcado = ((FavoritosAssistindoAdapter) lista.getAdapter()).getItem(lista.getFirstVisiblePosition() + linha).getId();
		excluir.accept(a.findViewById(R.id.btn_delete));
		// Clears toasts before yes is clicked, so the callers' waits see only the delete's toast.
		ShadowToast.reset();
		int linhas = lista.getAdapter().getCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// the delete runs on its own thread; the list the screen shows changes on the UI thread alone
		for (long fim = System.currentTimeMillis() + 1000; System.currentTimeMillis() < fim; Thread.sleep(20)) {
			assertEquals(linhas, lista.getAdapter().getCount());
		}
		return marcado;
	}

	private static String mensagemDoDialogo() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String textoDoToast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static List<String> menu(BaseActivity a) {
		ListAdapter adapter = a.slideMenuFragment.getListView().getAdapter();
		List<String> textos = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Keeps only MenuItem rows, so headers and other row types are left out.
			if (adapter.getItem(i) instanceof MenuItem) {
				textos.add(((MenuItem) adapter.getItem(i)).getTexto());
			}
		}
		return textos;
	}
}
