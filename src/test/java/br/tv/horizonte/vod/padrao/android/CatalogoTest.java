/*
 * Drives the catalog screens with Robolectric against StubServer's data. Each test builds an
 * activity from the Intent the side menu or a tapped row would give, waits until its ListView has
 * rows, and checks the visible row texts or the media ids. Tapping a row returns the next started
 * Intent, which feeds the next screen, so a test walks from category to subcategory to media list.
 * Paging helpers scroll to the end and watch the list grow in pages of 20. Tests that change media
 * records in the shared JSON restore them in finally blocks.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.custom.CustomEditText;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import server.StubServer;

/** Catalog browsing and search (categories, people, facets, paged media lists, search), against the server stand-in. */
public class CatalogoTest extends AppTest {

	/** The extras the side menu sets: from_menu, titulo and the item's "key:value" pairs. */
	private static Intent menu(String titulo, String... extras) {
		Intent intent = new Intent().putExtra("from_menu", true).putExtra("titulo", titulo);
		// The extras are read as alternating keys and values: menu("Chefs", "natureza", "chef")
		// adds natureza=chef. An odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** Starts the screen and waits until its list shows rows. */
	private static ListView abrir(Class<? extends Activity> tela, Intent intent, int lista) throws Exception {
		// setup() runs create, start, resume and visible, so the screen sends its request at once.
		// The wait needs both an adapter and at least one drawn child, because a ListView with an
		// adapter but no children has not drawn any rows yet.
		final ListView v = (ListView) Robolectric.buildActivity(tela, intent).setup().get().findViewById(lista);
		esperar(() -> v.getAdapter() != null && v.getChildCount() > 0);
		return v;
	}

	/** Starts the screen, pauses and resumes it (a dialog, the home key) before its answer can arrive, and waits until its list shows rows. */
	private static ListView abrirPausando(Class<? extends Activity> tela, Intent intent, int lista) throws Exception {
		// Unlike setup(), this puts a pause and a second resume between the first resume and
		// visible, so the request is already in flight when the screen pauses.
		final ListView v = (ListView) Robolectric.buildActivity(tela, intent).create().start().postCreate(null).resume().pause().resume().visible().get().findViewById(lista);
		esperar(() -> v.getAdapter() != null && v.getChildCount() > 0);
		return v;
	}

	/** Rows of a category, person or facet list as the user reads them: "Doces (6)". */
	private static List<String> linhas(ListView lista) {
		List<String> linhas = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates each row anew, so rows that are off screen
			// are read too.
			View v = lista.getAdapter().getView(i, null, lista);
			// Joins the name and count views with a space; the count view's text already has its
			// parentheses, which gives "Doces (6)".
			linhas.add(((TextView) v.findViewById(R.id.textViewCategoria)).getText() + " " + ((TextView) v.findViewById(R.id.textViewQuantidadeCategoria)).getText());
		}
		return linhas;
	}

	/** Ids of the media a list holds (the loading footer left out). */
	private static List<Long> ids(ListView lista) {
		List<Long> ids = new ArrayList<Long>();
		// getCount includes footer views, so subtracting getFooterViewsCount leaves out the
		// loading row.
		for (int i = 0; i < lista.getCount() - lista.getFooterViewsCount(); i++) {
			ids.add(((Midia) lista.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/** The ids from de to ate, either way. */
	private static List<Long> ids(long de, long ate) {
		List<Long> ids = new ArrayList<Long>();
		// Steps by the sign of ate - de and stops one step past ate, so both ends are included:
		// ids(137, 133) gives 137, 136, 135, 134, 133. When de == ate, the condition is false at
		// once and the list is empty.
		for (long id = de; id != ate + Long.signum(ate - de); id += Long.signum(ate - de)) {
			ids.add(id);
		}
		return ids;
	}

	/** Taps a row and returns the screen it starts. */
	private static Intent tocar(ListView lista, int posicao) {
		lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the row whose text starts with inicio. */
	private static Intent tocar(ListView lista, String inicio) {
		// The first row whose text starts with inicio wins, so "Doces" matches "Doces (6)".
		List<String> linhas = linhas(lista);
		for (int i = 0; i < linhas.size(); i++) {
			if (linhas.get(i).startsWith(inicio)) {
				return tocar(lista, i);
			}
		}
		throw new AssertionError(inicio + " não está em " + linhas);
	}

	private static void rolarAteOFim(ListView lista) {
		for (int i = 0; i < lista.getCount(); i++) {
			// Scrolls one list height per item, far more than needed, so the last row is reached
			// however tall the rows are; getCount is read on each pass, so rows added meanwhile
			// extend the loop.
			lista.scrollListBy(lista.getHeight());
		}
	}

	/** A 25-media list (the "ovos" ingredient, ids 113-137, in the server's order) pages: 20, then 5 on scrolling to the end, then nothing more. */
	private static void paginar(final ListView lista, long primeiro, long ultimo) throws Exception {
		// The first page holds 20 ids counted from primeiro toward ultimo: for 137 to 113 the step
		// is -1, giving 137 down to 118.
		assertEquals(ids(primeiro, primeiro + 19 * Long.signum(ultimo - primeiro)), ids(lista));
		rolarAteOFim(lista);
		// The second page arrives from a background thread, so the test polls until the count
		// reaches 25.
		esperar(() -> lista.getCount() == 25);
		assertEquals(ids(primeiro, ultimo), ids(lista));
		// paging end: all 25 records are shown, so scrolling asks for no page (the loading footer is not put back)
		rolarAteOFim(lista);
		assertEquals(0, lista.getFooterViewsCount());
		// Runs any work the second scroll queued; if the count stays at 25, no third page was
		// added.
		shadowOf(getMainLooper()).idle();
		assertEquals(25, lista.getCount());
	}

	/**
	 * A 45-media list (pages of 20, 20 and 5): page 2 fails on the server and is asked again on the next scroll;
	 * page 3 puts the loading footer back, which a tap cannot select.
	 */
	private static void paginarAposFalha(final ListView lista) throws Exception {
		assertEquals(20, ids(lista).size());
		// Removing midias from the server data makes the page-2 request fail; the toast awaited
		// below signals that failure.
		JsonElement midias = StubServer.data().remove("midias");
		// Clears earlier toasts so that the wait sees only the toast from this failure.
		ShadowToast.reset();
		rolarAteOFim(lista);
		esperar(() -> ShadowToast.getLatestToast() != null);
		// The media are put back before the retry, so the next request for page 2 succeeds.
		StubServer.data().add("midias", midias);
		esperar(() -> {
			if (ids(lista).size() < 40) {
				// Scrolling up and then down again gives the list a fresh scroll to its end, which
				// asks for page 2 again; this repeats on each 20 ms poll until 40 rows are shown.
				lista.scrollListBy(-lista.getHeight());
				rolarAteOFim(lista);
			}
			return ids(lista).size() == 40;
		});
		rolarAteOFim(lista);
		// Right after this scroll, page 3 is pending and the footer is back in the last position;
		// isEnabled being false there means a tap on it selects no item.
		assertEquals(1, lista.getFooterViewsCount());
		assertFalse(lista.getAdapter().isEnabled(lista.getCount() - 1));
		esperar(() -> lista.getCount() == 45);
		// The HashSet size shows that the retried page added no duplicate ids.
		assertEquals(45, new HashSet<Long>(ids(lista)).size());
	}

	private static void abrirMetadados(ListView lista, int posicao, long id) {
		Intent intent = tocar(lista, posicao);
		// The row opens MetadadosActivity and carries the tapped Midia as a Serializable extra.
		assertEquals(MetadadosActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, ((Midia) intent.getSerializableExtra("midia")).getId());
	}

	private static SearchActivity buscar(SearchActivity busca, String texto) {
		CustomEditText campo = (CustomEditText) busca.findViewById(R.id.searchMenu);
		campo.setText(texto);
		// IME_ACTION_DONE on the field submits the search, as the keyboard's done key would.
		campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return busca;
	}

	/** The search screen as the menu's search header opens it (over the home screen, which reads the signed-in user). */
	private static SearchActivity busca() {
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("titulo", "busca")).setup().get();
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void categorias() throws Exception {
		ListView raiz = abrir(CategoriasActivity.class, menu("Categorias", "ga", "categorias", "title", "Categorias"), R.id.listViewCategorias);
		assertEquals(Arrays.asList("Doces (6)", "Salgados (6)", "Cozinha Prática (6)", "Ingredientes (36)"), linhas(raiz));
		Intent doces = tocar(raiz, "Doces");
		assertEquals(CategoriasActivity.class.getName(), doces.getComponent().getClassName());
		ListView temas = abrir(CategoriasActivity.class, doces, R.id.listViewCategorias);
		assertEquals(Arrays.asList("Bolos (3)", "Sobremesas (3)"), linhas(temas));
		Intent bolos = tocar(temas, "Bolos");
		// A leaf category's pathSlug is built from the path walked: categorias, doces, bolos.
		assertEquals("categorias/doces/bolos", bolos.getStringExtra("pathSlug"));
		// a duration of minutes and seconds only, with no minutes, shows as it is
		midia(106).addProperty("duracao", "0:45");
		try {
			ListView lista = abrir(MidiasActivity.class, bolos, R.id.listViewMidias);
			assertEquals(Arrays.asList(106L, 110L, 101L), ids(lista));
			// Reads the time view of a freshly inflated first row, which holds id 106.
			assertEquals("00:45", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.textViewMidiaTempo)).getText().toString());
		} finally {
			midia(106).addProperty("duracao", "00:11:10");
		}
	}

	@Test
	public void pessoas() throws Exception {
		ListView chefs = abrir(PessoasActivity.class, menu("Chefs", "natureza", "chef"), R.id.listViewCategorias);
		assertEquals(Arrays.asList("Marina Alves (4)", "Paulo Teixeira (4)", "Lúcia Campos (5)"), linhas(chefs));
		Intent lucia = tocar(chefs, "Lúcia");
		assertEquals(MidiasActivity.class.getName(), lucia.getComponent().getClassName());
		ListView lista = abrir(MidiasActivity.class, lucia, R.id.listViewMidias);
		// The person's five media come in the server's order, not sorted by id.
		assertEquals(Arrays.asList(106L, 105L, 112L, 110L, 109L), ids(lista));
		// paging end on the first page: a list within one page has no loading footer, and scrolling to its end asks for no other page
		rolarAteOFim(lista);
		assertEquals(0, lista.getFooterViewsCount());
		shadowOf(getMainLooper()).idle();
		assertEquals(5, lista.getCount());
	}

	@Test
	public void buscaFacetada() throws Exception {
		ListView facetas = abrir(BuscaFacetadaActivity.class, menu("Ingredientes", "natureza", "ingrediente", "title", "Ingredientes"), R.id.listViewCategorias);
		assertEquals(Arrays.asList("Chocolate (3)", "Cenoura (1)", "Leite (3)", "Carne bovina (3)", "Batata (2)", "Tomate (2)", "Frutas (2)", "Ovos (25)"),
				linhas(facetas));
		Intent chocolate = tocar(facetas, "Chocolate");
		assertEquals(FacetMidiasActivity.class.getName(), chocolate.getComponent().getClassName());
		assertEquals(Arrays.asList(101L, 110L, 111L), ids(abrir(FacetMidiasActivity.class, chocolate, R.id.listViewMidias)));
	}

	@Test
	public void listasDeMidiasPaginam() throws Exception {
		Intent ingredientes = tocar(abrir(CategoriasActivity.class, menu("Categorias", "ga", "categorias", "title", "Categorias"), R.id.listViewCategorias), "Ingredientes");
		ListView midias = abrir(MidiasActivity.class, tocar(abrir(CategoriasActivity.class, ingredientes, R.id.listViewCategorias), "Ovos"), R.id.listViewMidias);
		// Reached through the categories, the ovos list runs from 137 down to 113, so the last
		// row, position 24, is id 113.
		paginar(midias, 137, 113);
		abrirMetadados(midias, 24, 113);

		Intent facetas = menu("Ingredientes", "natureza", "ingrediente", "title", "Ingredientes");
		ListView faceta = abrir(FacetMidiasActivity.class, tocar(abrir(BuscaFacetadaActivity.class, facetas, R.id.listViewCategorias), "Ovos"), R.id.listViewMidias);
		// Through the facet screen the same media come in the opposite order, 113 up to 137, so
		// position 0 is id 113.
		paginar(faceta, 113, 137);
		abrirMetadados(faceta, 0, 113);
	}

	@Test
	public void listasPausadasAntesDaRespostaAMostramAoVoltar() throws Exception {
		// Each screen is paused before its answer arrives, and the row counts still match the
		// unpaused screens.
		assertEquals(4, linhas(abrirPausando(CategoriasActivity.class, menu("Categorias", "ga", "categorias", "title", "Categorias"), R.id.listViewCategorias)).size());
		assertEquals(3, linhas(abrirPausando(PessoasActivity.class, menu("Chefs", "natureza", "chef"), R.id.listViewCategorias)).size());
		ListView facetas = abrirPausando(BuscaFacetadaActivity.class, menu("Ingredientes", "natureza", "ingrediente", "title", "Ingredientes"), R.id.listViewCategorias);
		assertEquals(Arrays.asList(101L, 110L, 111L), ids(abrirPausando(FacetMidiasActivity.class, tocar(facetas, "Chocolate"), R.id.listViewMidias)));
		// The intent is built by hand with a categoriaKey and pathSlug, so MidiasActivity is
		// opened without walking the categories.
		Intent bolos = new Intent().putExtra("categoriaKey", "&categoria_key=bolos").putExtra("pathSlug", "categorias/doces/bolos");
		assertEquals(Arrays.asList(106L, 110L, 101L), ids(abrirPausando(MidiasActivity.class, bolos, R.id.listViewMidias)));
	}

	@Test
	public void paginaQueFalhaEPedidaDeNovoEORodapeDeVoltaNaoEToque() throws Exception {
		// todas is the live array, so copies added to it are served at once; original is a deep
		// copy that the finally block puts back.
		JsonArray todas = StubServer.data().getAsJsonArray("midias");
		JsonArray original = todas.deepCopy();
		try {
			// 20 copies of an "ovos" recipe: the ovos lists hold 45
			for (JsonElement m : original) {
				// The id check in the loop condition skips every record except id 113, which is
				// copied 20 times as ids 200 to 219.
				for (int id = 200; id < 220 && m.getAsJsonObject().get("id").getAsLong() == 113; id++) {
					JsonObject copia = m.getAsJsonObject().deepCopy();
					copia.addProperty("id", id);
					todas.add(copia);
				}
			}
			Intent ingredientes = tocar(abrir(CategoriasActivity.class, menu("Categorias", "ga", "categorias", "title", "Categorias"), R.id.listViewCategorias), "Ingredientes");
			paginarAposFalha(abrir(MidiasActivity.class, tocar(abrir(CategoriasActivity.class, ingredientes, R.id.listViewCategorias), "Ovos"), R.id.listViewMidias));

			Intent facetas = menu("Ingredientes", "natureza", "ingrediente", "title", "Ingredientes");
			paginarAposFalha(abrir(FacetMidiasActivity.class, tocar(abrir(BuscaFacetadaActivity.class, facetas, R.id.listViewCategorias), "Ovos"), R.id.listViewMidias));

			// Searching "ovos" returns the same 45 media, so the failing-page sequence runs a
			// third time, on search results.
			final ListView busca = (ListView) buscar(busca(), "ovos").findViewById(R.id.listViewMidiasSearch);
			esperar(() -> busca.getAdapter() != null && busca.getChildCount() > 0);
			paginarAposFalha(busca);
		} finally {
			StubServer.data().add("midias", original);
		}
	}

	@Test
	public void buscaPedeTresLetrasMostraQuantidadeResultadosEPaginas() throws Exception {
		final SearchActivity busca = buscar(busca(), " ab ");
		// The padded two-letter text brings up the busca_empty_hint alert instead of a search.
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(busca.getString(R.string.busca_empty_hint), shadowOf(alerta).getMessage().toString());
		shadowOf(getMainLooper()).idle();
		// After idling, no fragment sits at the results list id.
		assertNull(busca.getSupportFragmentManager().findFragmentById(R.id.listViewMidiasSearch));

		buscar(busca, "ovos");
		final ListView lista = (ListView) busca.findViewById(R.id.listViewMidiasSearch);
		esperar(() -> lista.getAdapter() != null && lista.getChildCount() > 0);
		// Twenty-five results use the plural wording.
		assertEquals("Foram encontrados 25 vídeos.", texto(busca, R.id.busca_quantidade));
		paginar(lista, 113, 137);
		abrirMetadados(lista, 1, 114);

		buscar(busca, "xyz");
		esperar(() -> busca.findViewById(R.id.relativeLayoutBuscaEmpty).getVisibility() == View.VISIBLE);
		assertEquals("Nenhum vídeo para \"xyz\" foi encontrado.", texto(busca, R.id.textViewMidiaEmptySearch));
		// With no results, the count line is hidden and the empty layout is shown.
		assertEquals(View.GONE, busca.findViewById(R.id.linearLayoutBusca_quantidade).getVisibility());

		buscar(busca, "pudim");
		esperar(() -> busca.findViewById(R.id.linearLayoutBusca_quantidade).getVisibility() == View.VISIBLE);
		// A single result uses the singular wording.
		assertEquals("Foi encontrado 1 vídeo.", texto(busca, R.id.busca_quantidade));
	}
}
