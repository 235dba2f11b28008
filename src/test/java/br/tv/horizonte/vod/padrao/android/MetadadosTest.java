/*
 * Tests the media details screen opened with a "midia" extra: its fields, the related media, the
 * watch-later toggle, the progress bar, the how-to tab, sharing, the back key and the routes to
 * the player or to login. midia fetches a real Midia through ApiClient from StubServer, using a
 * freshly set-up main screen as its context, and abrir builds the details screen around it.
 * tarefasApos replaces the AsyncTask executor so that tasks wait on a latch, which lets a test
 * check what the screen does before a request answers. conexao swaps the active network to
 * simulate being offline, and StubServer data that a test edits is restored in finally.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.task.MidiasRelacionadasTask;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StubServer;

/** Media details (MetadadosActivity), started with a "midia" extra as the lists and the home start it. */
public class MetadadosTest extends AppTest {

	/**
	 * MainActivity is built only to supply an activity context, and the result is the first media
	 * of page 1 for that id.
	 */
	private static Midia midia(String id) throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		return ApiClient.getMidias(home, "", id, 1).getMidias().get(0);
	}

	private static ActivityController<MetadadosActivity> abrir(Intent intent) {
		return Robolectric.buildActivity(MetadadosActivity.class, intent).setup();
	}

	private static MetadadosActivity abrir(Midia midia) {
		return abrir(new Intent().putExtra("midia", midia)).get();
	}

	private static String texto(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Null means the view is hidden, while a visible view with no text gives "".
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The icon of the watch-later button: btn_relogio (not a favourite) or btn_maistarde (a favourite). */
	private static int estado(Button b) {
		// The state is read from the resource the left compound drawable was created from, and
		// with no drawable the result is 0, which matches neither icon.
		return b.getCompoundDrawables()[0] == null ? 0 : shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/** AsyncTasks start only once liberar is released; the flag tells whether one waited 10 s for it instead. */
	private static AtomicBoolean tarefasApos(final CountDownLatch liberar) {
		final AtomicBoolean esgotou = new AtomicBoolean();
		// Each task gets its own thread, which blocks for up to 10 s on the latch and then runs,
		// and compareAndSet from false records a timeout once without ever clearing it.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
			try {
				esgotou.compareAndSet(false, !liberar.await(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			r.run();
		}).start());
		return esgotou;
	}

	private static void conexao(Context c, NetworkInfo rede) {
		// A null network info makes the screen see no connection at all.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(rede);
	}

	private static Intent proxima(Activity a) {
		// Posted clicks must run before their started activity can be read, and the result is null
		// when nothing was started.
		shadowOf(getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void detalhesERelacionadas() throws Exception {
		JsonObject fuba = null;
		// Every media is scanned for id 106 and the last match is kept, and its duration is edited
		// and restored to "00:11:10" in finally.
		for (JsonElement m : StubServer.data().getAsJsonArray("midias")) {
			fuba = m.getAsJsonObject().get("id").getAsInt() == 106 ? m.getAsJsonObject() : fuba;
		}
		fuba.addProperty("duracao", "00:45"); // minutes and seconds
		try {
			final MetadadosActivity a = abrir(midia("101"));
			assertEquals("12:40", texto(a, R.id.textViewMetadadosTempo));
			assertEquals("Cozinha Prática - Ep. 1: Bolo de cenoura com calda de chocolate", texto(a, R.id.textViewMetadadosCardTitulo));
			assertEquals("Massa fofinha batida no liquidificador e calda de chocolate que endurece por cima.", texto(a, R.id.textViewMetadadosSinopse));
			assertEquals("Marina Alves", texto(a, R.id.textViewMetadadosChefe));
			assertEquals("50 min", texto(a, R.id.textViewMetadadosTempoPreparo));
			assertEquals("12 fatias", texto(a, R.id.textViewMetadadosQtdPorcoes));
			assertEquals("Fácil", texto(a, R.id.textViewMetadadosDificuldade));

			// The related media load asynchronously, and their layout exists only after the task
			// has answered.
			esperar(() -> a.findViewById(R.id.linearLayoutMidiasRelacionadas) != null);
			ViewGroup relacionadas = (ViewGroup) a.findViewById(R.id.linearLayoutMidiasRelacionadas);
			assertEquals(2, relacionadas.getChildCount());
			assertEquals("00:45", ((TextView) relacionadas.getChildAt(0).findViewById(R.id.textViewMidiaTempo)).getText().toString());
			relacionadas.getChildAt(0).performClick();
			Intent intent = proxima(a);
			// The related item is opened by a path slug built from the current media's slug and
			// the related media's slug, and the second screen loads its media from that slug
			// alone.
			assertEquals("relacionados/bolo-de-cenoura/bolo-de-fuba-cremoso", intent.getStringExtra("pathSlug"));
			MetadadosActivity outra = abrir(intent).get();
			assertEquals("Cozinha Prática - Ep. 3: Bolo de fubá cremoso", texto(outra, R.id.textViewMetadadosCardTitulo));
			assertEquals("Temporada 2 - Ep. 3: Da roça para a mesa", texto(outra, R.id.textViewMetadadosCardSubtitulo));
			assertEquals("00:45", texto(outra, R.id.textViewMetadadosTempo));
		} finally {
			fuba.addProperty("duracao", "00:11:10");
		}
	}

	@Test
	public void assistirMaisTarde() throws Exception {
		entrar("ana", "ana-receitas");
		MetadadosActivity a = abrir(midia("101"));
		final Button b = (Button) a.findViewById(R.id.btnAssistirMaisTarde);
		// The wait covers the favourite-state request, and btn_relogio means the media is not a
		// favourite.
		esperar(() -> estado(b) == R.drawable.btn_relogio);
		NetworkInfo rede = ((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		conexao(a, null); // offline nothing is sent: the loading dialog goes and the button is freed
		b.performClick();
		final Dialog carregando = ShadowDialog.getLatestDialog();
		// The loading dialog from the first click is kept, so that the later waits can check that
		// it closed.
		esperar(() -> !carregando.isShowing() && b.isClickable());
		conexao(a, rede);
		b.performClick();
		esperar(() -> estado(b) == R.drawable.btn_maistarde);
		assertEquals("Receita adicionado à lista Assistir mais tarde.", toast());

		conexao(a, null);
		b.performClick();
		// Removing a favourite asks for confirmation first, and offline the removal leaves the
		// icon as a favourite.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> !carregando.isShowing() && b.isClickable());
		assertEquals(R.drawable.btn_maistarde, estado(b));
		conexao(a, rede);
		b.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> estado(b) == R.drawable.btn_relogio);
		assertEquals("Receita excluído da lista Assistir mais tarde.", toast());
	}

	@Test
	public void progresso() throws Exception {
		entrar("ana", "ana-receitas");
		Midia midia = midia("101");
		CountDownLatch aberta = new CountDownLatch(1);
		AtomicBoolean esperou = tarefasApos(aberta);
		final MetadadosActivity a = abrir(midia);
		// The latch is released only after setup, so esperou being false shows that setup never
		// waited 10 s for the request.
		aberta.countDown();
		assertFalse(esperou.get()); // the screen opens without waiting for the request
		esperar(() -> "10/03/2024".equals(texto(a, R.id.textViewProgressBarStatusData)));
		// The progress request fills the bar, the watched date, the watched duration and the
		// status label.
		assertEquals(36, ((ProgressBar) a.findViewById(R.id.progressBarProgresso)).getProgress());
		assertEquals("4 min", texto(a, R.id.textViewProgressBarDuracao));
		assertEquals("Assistido em", texto(a, R.id.textViewProgressBarStatus));

		// a duration of minutes and seconds counts its minutes
		midia.setDuracao("12:40");
		// Runnable::run makes each task run at once on the calling thread, so the next screen's
		// requests finish during its setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The duration "12:40" is read as minutes and seconds and shown as "12 min", with the
		// seconds dropped.
		assertEquals("12 min", texto(abrir(midia), R.id.textViewProgressBarDuracaoTotal));

		// a media without duration has no bar for its progress
		midia.setDuracao(null);
		assertNull(abrir(midia).findViewById(R.id.linearLayoutProgressBar));
	}

	@Test
	public void abaComoFazer() throws Exception {
		Midia midia = midia("101");
		MetadadosActivity a = abrir(midia);
		TabHost abas = (TabHost) a.findViewById(R.id.mytabhost);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutTab).getVisibility());

		// Tab 1 hides the details layout and resumes the how-to fragment, and the first child of
		// that fragment is a WebView that loads the media's URL.
		abas.setCurrentTab(1);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.MetadadosActivity).getVisibility());
		assertTrue(a.getComoFazerFragment().isResumed());
		WebView pagina = (WebView) ((ViewGroup) a.getComoFazerFragment().getView()).getChildAt(0);
		assertEquals(midia.getUrl(), shadowOf(pagina).getLastLoadedUrl());

		abas.setCurrentTab(0);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.MetadadosActivity).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ComoFazerActivity).getVisibility());
	}

	@Test
	public void compartilhar() throws Exception {
		ActivityController<MetadadosActivity> c = abrir(new Intent().putExtra("midia", midia("101")));
		// a rotation first
		Configuration deitada = new Configuration(c.get().getResources().getConfiguration());
		deitada.orientation = Configuration.ORIENTATION_LANDSCAPE;
		MetadadosActivity a = c.configurationChange(deitada).get();
		shadowOf(a).clickMenuItem(R.id.actionBarShare);
		Intent chooser = proxima(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, with the title as the subject
		// and a sentence holding the media's web address as the text.
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("Bolo de cenoura com calda de chocolate", envio.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Estou assistindo ao Episódio Bolo de cenoura com calda de chocolate no Receitas - http://127.0.0.1:18080/receitas/bolo-de-cenoura",
				envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void compartilharNaTelaAbertaSemConexaoNaoCai() throws Exception {
		Midia midia = midia("101");
		// The connection is removed before the screen opens, and the share action must then start
		// nothing and must not throw.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MetadadosActivity semConexao = abrir(midia);
		shadowOf(semConexao).clickMenuItem(R.id.actionBarShare);
		assertNull(proxima(semConexao));
	}

	@Test
	public void voltarFechaEAsOutrasTeclasFicamComOSistema() throws Exception {
		MetadadosActivity a = abrir(midia("101"));
		// dispatchKeyEvent returns false for keys the screen leaves to the system, and only back
		// is consumed and finishes the screen.
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(a.isFinishing());
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void assistir() throws Exception {
		MetadadosActivity aberta = abrir(midia("101"));
		aberta.findViewById(R.id.btnAssistirAgora).performClick();
		Intent player = proxima(aberta);
		assertEquals(PlayerVideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(101, ((Midia) player.getSerializableExtra("midia")).getId());

		// Media 102, unlike 101, sends the play image to login when no one is signed in.
		MetadadosActivity fechada = abrir(midia("102"));
		fechada.findViewById(R.id.imageViewMetadadosPlay).performClick();
		assertEquals(LoginActivity.class.getName(), proxima(fechada).getComponent().getClassName());
	}

	// ---- rules ----------------------------------------------------------------------------------

	@Test
	public void voltarDoPlayerAtualizaOProgresso() throws Exception {
		entrar("ana", "ana-receitas");
		ActivityController<MetadadosActivity> tela = abrir(new Intent().putExtra("midia", midia("106")));
		final MetadadosActivity a = tela.get();
		// For the signed-in user, media 106 starts out with the "Não assistido" status.
		esperar(() -> "Não assistido".equals(texto(a, R.id.textViewProgressBarStatus)));
		a.findViewById(R.id.btnAssistirAgora).performClick();
		assertEquals(PlayerVideoActivity.class.getName(), proxima(a).getComponent().getClassName());

		long vodUser = AppCommon.getVodApplication(a).getUsuario().getVodUser();
		ApiClient.checkPlayback(a, "106", vodUser, 50.0, Long.MIN_VALUE); // as the player reports it
		// The progress recorded by checkPlayback shows only after this pause, stop, restart and
		// resume, the same sequence as returning from the player.
		tela.pause().stop().restart().resume();
		esperar(() -> "Assistido em".equals(texto(a, R.id.textViewProgressBarStatus)));
		assertEquals(50, ((ProgressBar) a.findViewById(R.id.progressBarProgresso)).getProgress());
		assertEquals("5 min", texto(a, R.id.textViewProgressBarDuracao));
	}

	@Test
	public void entrarPeloBotaoReabreATelaComOUsuarioEAFechadaVaiAoPlayer() throws Exception {
		Intent intent = new Intent().putExtra("midia", midia("102"));
		ActivityController<MetadadosActivity> tela = abrir(intent);
		MetadadosActivity a = tela.get();
		// With no one signed in, the watch-later button leads to LoginActivity.
		a.findViewById(R.id.btnAssistirMaisTarde).performClick();
		assertEquals(LoginActivity.class.getName(), proxima(a).getComponent().getClassName());

		entrar("ana", "ana-receitas");
		// After signing in, returning to the screen finishes it and starts a new details screen
		// for the same media, now with the user known.
		tela.pause().stop().restart().resume();
		assertTrue(a.isFinishing());
		final MetadadosActivity reaberta = abrir(proxima(a)).get();
		final Button b = (Button) reaberta.findViewById(R.id.btnAssistirMaisTarde);
		esperar(() -> estado(b) == R.drawable.btn_maistarde); // 102 is one of ana's favourites
		reaberta.findViewById(R.id.btnAssistirAgora).performClick();
		assertEquals(PlayerVideoActivity.class.getName(), proxima(reaberta).getComponent().getClassName());
	}

	@Test
	public void sessaoVencidaNaoReabreATela() throws Exception {
		LoginActivity login = entrar("ana", "ana-receitas");
		// With the expiry time a second in the past the session counts as expired, so the screen
		// stays open and does not reopen itself as it does after a login.
		new AppPrefs(login).putLong(login, AppPrefs.TOKEN_EXPIRACAO, System.currentTimeMillis() - 1000);
		MetadadosActivity a = abrir(midia("101")); // with the token expired, as with no one signed in
		assertFalse(a.isFinishing());
	}

	@Test
	public void receptoresSoComATelaRetomada() throws Exception {
		Midia midia = midia("101");
		CountDownLatch retomada = new CountDownLatch(1);
		tarefasApos(retomada);
		ActivityController<MetadadosActivity> tela = abrir(new Intent().putExtra("midia", midia));
		// The screen is paused before any task runs, and while paused it must not have the
		// related-media receiver registered, yet after resuming and releasing the tasks the
		// related list still arrives.
		final MetadadosActivity a = tela.pause().get();
		assertFalse(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(MidiasRelacionadasTask.INTENT)));
		tela.resume();
		retomada.countDown();
		esperar(() -> a.findViewById(R.id.linearLayoutMidiasRelacionadas) != null);
	}

	@Test
	public void aoVivoEntregaOEventoAoPlayer() throws Exception {
		Midia midia = midia("101");
		// The "idAoVivo" extra switches the play image to live mode: the player receives the id
		// and a "midiaAoVivo" whose event title is the media's title and whose video id is 4101,
		// and it receives no "midia".
		MetadadosActivity a = abrir(new Intent().putExtra("midia", midia).putExtra("idAoVivo", "4101")).get();
		a.findViewById(R.id.imageViewMetadadosPlay).performClick();
		Intent player = proxima(a);
		assertEquals("4101", player.getStringExtra("idAoVivo"));
		assertNull(player.getSerializableExtra("midia"));
		Midia aoVivo = (Midia) player.getSerializableExtra("midiaAoVivo");
		assertEquals(midia.getTitulo(), aoVivo.getMetadados().getEvento().getTitulo());
		assertEquals(4101, aoVivo.getIdGloboVideos());
	}
}
