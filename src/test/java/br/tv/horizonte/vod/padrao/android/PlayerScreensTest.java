/*
 * Drives the three video screens through Robolectric against the stub server: each test signs in,
 * opens a screen for a media item and advances the main looper's clock to reach the periodic
 * checks and the end of the video. The Host helpers supply what Robolectric lacks: stream
 * durations read from HLS playlists, Wi-Fi, and surfaces for views. Every URL handed to a media
 * player lands in tocados, so tests can tell whether a stream was ever started. Server-side state
 * is read and changed through usuario, which lets tests set up accounts and devices and check the
 * progress saved.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.VideoView;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.vo.Metadados;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.TokenUser;

import com.google.gson.JsonObject;
import com.selvoro.player.Host;
import com.selvoro.player.Player;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

/** The three player screens and their check chain, as the app starts them, against the server stand-in. */
public class PlayerScreensTest extends AppTest {

	static {
		// Runs once, when the class loads, before any test or @Before method.
		Host.imageStreams();
	}

	/**
	 * The order matters: etapaRecusadaEncerraACadeia uses subList(1, 3) to take only the native
	 * and Vitamio screens.
	 */
	private static final List<Class<? extends Activity>> TELAS = Arrays.asList(PlayerVideoActivity.class, NativePlayerVideoActivity.class,
			VitamioPlayerVideoActivity.class);

	/** Stream URLs handed to android.media.MediaPlayer, in order. */
	private final List<String> tocados = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * This set is passed to Host.createSurfaces on every wait, so it lasts across all the waits of
	 * one test.
	 */
	private final Set<SurfaceView> superficies = new HashSet<SurfaceView>();

	/**
	 * Runs before each test, so a test that drops the network with semRede starts the next one
	 * with Wi-Fi again.
	 */
	@Before
	public void preparar() {
		// The host's part: the media player reads the stream's HLS playlist for its duration; a Wi-Fi network.
		Host.mediaInfo(tocados, PlayerScreensTest::duracao);
		Host.wifi(RuntimeEnvironment.getApplication());
	}

	/**
	 * Duration in milliseconds, as the sum of every #EXTINF value in the playlist at url; for
	 * example, entries of 6.0 and 4.5 give 10.5 s, which is 10500.
	 */
	private static int duracao(String url) {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			double segundos = 0;
			// The "\A" delimiter makes next() return the whole stream as one token; an empty
			// playlist makes next() throw NoSuchElementException.
			for (Matcher m = Pattern.compile("#EXTINF:([\\d.]+)").matcher(s.useDelimiter("\\A").next()); m.find();) {
				segundos += Double.parseDouble(m.group(1));
			}
			// Rounding, not truncation, keeps sums such as 9.9999 s at 10000 ms.
			return (int) Math.round(segundos * 1000);
		} catch (IOException e) {
			// Wrapped unchecked because the method is passed as a functional reference that cannot
			// throw IOException.
			throw new IllegalStateException(e);
		}
	}

	/** This device registered for the user, as the devices screen would leave it. */
	private static void cadastrarAparelho(String username) {
		JsonObject aparelho = new JsonObject();
		// Uses the same UUID the app reports for this device, so the server treats the device as
		// registered.
		aparelho.addProperty("uuid", AppCommon.getUuid(RuntimeEnvironment.getApplication()));
		aparelho.addProperty("nome", "Robolectric");
		// Changes the server's user record in place; a test that skips this call gets the
		// register-device dialog.
		usuario(username).getAsJsonArray("dispositivos").add(aparelho);
	}

	/** A device of ana's starts the open media 101, as its app would: the stand-in takes it for the one ana watches on. */
	private static void aparelhoAssiste(String duuid) throws IOException {
		// Reuses the signed-in token, so this must run after entrar.
		TokenUser token = AppCommon.getVodApplication(RuntimeEnvironment.getApplication()).getTokenUser();
		HttpURLConnection con = (HttpURLConnection) new URL(StubServer.BASE + "/receitas/api/playback/").openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(("token=" + token.getToken() + "&user=" + token.getUser() + "&midia_id=101&usuario_id=1001&duuid=" + duuid + "&formato=json").getBytes("UTF-8"));
		}
		// A refused request fails the test here instead of leaving the next check's outcome
		// unclear.
		assertEquals(200, con.getResponseCode());
	}

	/** The host's part: the network goes away (Host.wifi brings it back). */
	private static void semRede() {
		// A null active network is what the app's connectivity checks see as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static double progresso(String username, long midia) {
		JsonObject p = usuario(username).getAsJsonObject("progresso").getAsJsonObject("" + midia);
		// Returns -1 when the server has no progress entry for the media, which is what the tests
		// use to show nothing was saved.
		return p == null ? -1 : p.get("resultado").getAsDouble();
	}

	/** The media as the app's lists give it. */
	private static Midia midia(Activity activity, long id) throws Exception {
		// Throws IndexOutOfBoundsException if the server lists nothing for that id.
		return ApiClient.getMidias(activity, "", "" + id, 1).getMidias().get(0);
	}

	private static <T extends Activity> T abrir(Class<T> tela, String chave, java.io.Serializable valor) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), tela).putExtra(chave, valor);
		// setup() takes the activity through create, start, resume and visible, so its startup
		// checks have already begun when this returns.
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	/** Waits as AppTest.esperar, the display creating the surface of each new SurfaceView (the host's part). */
	private void aguardar(Activity activity, Callable<Boolean> condicao) throws Exception {
		esperar(() -> {
			// Runs before every poll, because a screen can add its video view at any point during
			// the wait.
			Host.createSurfaces(activity.getWindow().getDecorView(), superficies, VideoView.class);
			return condicao.call();
		});
	}

	/** The host's part: the shadowed VideoView plays nothing; a media player for its URI, wired as VideoView wires it. */
	private static MediaPlayer tocar(VideoView vv) throws Exception {
		ShadowVideoView sombra = shadowOf(vv);
		// The screen sets the URI only once its checks pass, so this waits for the chain to
		// finish.
		esperar(() -> sombra.getVideoURIString() != null);
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(sombra.getVideoURIString());
		mp.setOnPreparedListener(m -> {
			// The shadow does not learn the duration by itself; it is copied in before the
			// screen's own listener reads it.
			sombra.setDuration(m.getDuration());
			sombra.getOnPreparedListener().onPrepared(m);
			// The media player starts only if the screen has already asked the VideoView to play.
			if (sombra.getCurrentVideoState() == ShadowVideoView.START) {
				m.start();
			}
		});
		mp.setOnCompletionListener(sombra.getOnCompletionListener());
		mp.prepareAsync();
		// Runs the callbacks the preparation posted to the main thread.
		shadowOf(getMainLooper()).idle();
		return mp;
	}

	/** The clock passes 30.1 s, the VideoView reading the media player's position (the host's part). */
	private static void passarNoNativo(VideoView vv, MediaPlayer mp) {
		// 301 steps of 100 ms make the 30.1 s; each step copies the media player's position into
		// the shadowed VideoView, which would otherwise stay at its old position.
		for (int i = 0; i < 301; i++) {
			vv.seekTo(mp.getCurrentPosition());
			passar(100);
		}
	}

	private static void passar(long ms) {
		// Advances the main looper's clock and runs whatever falls due, including the screens'
		// periodic timers.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits until the stand-in holds the progress and the screen has its answer (no check starts while one is out). */
	private static void esperarProgresso(Activity activity, double valor) throws Exception {
		// The comparison is exact on doubles, so valor must match the stored number exactly, for
		// example 40 and not 40.0001.
		esperar(() -> progresso("ana", 101) == valor && ReflectionHelpers.getField(activity, "checkPlaybackInnerTask") == null);
	}

	/** Waits for the 100% the video's end sends, the clock passing inside the wait, whenever the player's threads act. */
	private static void esperarOFim() throws Exception {
		esperar(() -> {
			// Without advancing the clock, the end-of-video work posted to the main thread would
			// never run and the wait would not finish.
			passar(100);
			return progresso("ana", 101) == 100;
		});
	}

	/** The last alert the screen showed (the screens behind it show their own, such as a progress dialog). */
	private static AlertDialog dialogo(Activity tela) {
		AlertDialog ultimo = null;
		// Goes through every dialog shown in the process and keeps the last matching one; returns
		// null if this screen has shown none.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// AlertDialog's context wraps the activity, so the base context is compared to match
			// the dialog to its screen.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && ((ContextWrapper) d.getContext()).getBaseContext() == tela) {
				ultimo = (AlertDialog) d;
			}
		}
		return ultimo;
	}

	private static String mensagem(AlertDialog dialogo) {
		// The empty-string prefix turns a null message into "null" instead of throwing.
		return "" + shadowOf(dialogo).getMessage();
	}

	private static void clicar(AlertDialog dialogo, int botao) {
		dialogo.getButton(botao).performClick();
		// Lets the work the button posts, such as finishing the activity or starting the next
		// step, run before the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	private static Player player(PlayerVideoActivity activity) {
		// Read by reflection; it stays null until the screen has built its player, which is why
		// the waits test for null first.
		return ReflectionHelpers.getField(activity, "player");
	}

	// ---- one test a player -----------------------------------------------------------------------------------

	@Test
	public void vitamioTocaDoProgressoValidaNoTimerEAoFimEncerra() throws Exception {
		cadastrarAparelho("ana");
		Midia midia = midia(entrar("ana", "ana-receitas"), 101);
		VitamioPlayerVideoActivity activity = abrir(VitamioPlayerVideoActivity.class, "midia", midia);
		io.vov.vitamio.widget.VideoView vv = (io.vov.vitamio.widget.VideoView) activity.findViewById(R.id.videoView1);
		esperar(() -> vv.getCurrentPosition() > 0);
		// Exactly one URL proves the stream was opened once, not retried.
		assertEquals(Collections.singletonList(StubServer.BASE + "/player/media/4101-720.m3u8"), tocados);
		// The playback resumes from the progress saved on the server, not from zero.
		assertEquals(269800, vv.getCurrentPosition()); // 35.5% of 760 s
		passar(30100);
		esperarProgresso(activity, 40);
		MediaPlayer mp = ReflectionHelpers.getField(vv, "player");
		// One second before the 760 s end, so completion arrives within a few clock steps.
		mp.seekTo(759000);
		esperarOFim();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nativoTocaDoProgressoValidaNoTimerEAoFimEncerra() throws Exception {
		cadastrarAparelho("ana");
		Midia midia = midia(entrar("ana", "ana-receitas"), 101);
		NativePlayerVideoActivity activity = abrir(NativePlayerVideoActivity.class, "midia", midia);
		VideoView vv = (VideoView) activity.findViewById(R.id.videoView1);
		MediaPlayer mp = tocar(vv);
		assertEquals(Collections.singletonList(StubServer.BASE + "/player/media/4101-720.m3u8"), tocados);
		// The native path reads the position from the media player, because the shadowed VideoView
		// does not advance.
		assertEquals(269800, mp.getCurrentPosition());
		passarNoNativo(vv, mp);
		esperarProgresso(activity, 40);
		mp.seekTo(759000);
		esperarOFim();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playerTocaDoProgressoValidaNoTimerEAoFimEncerra() throws Exception {
		cadastrarAparelho("ana");
		Midia midia = midia(entrar("ana", "ana-receitas"), 101);
		PlayerVideoActivity activity = abrir(PlayerVideoActivity.class, "midia", midia);
		aguardar(activity, () -> player(activity) != null && player(activity).isPlaying() && player(activity).getCurrentPosition() > 0);
		assertEquals(1, tocados.size());
		// Only the prefix is checked, since this player adds query parameters after the playlist
		// path.
		assertTrue(tocados.get(0), tocados.get(0).startsWith(StubServer.BASE + "/player/media/4101-720.m3u8?"));
		int posicao = player(activity).getCurrentPosition(); // 35.5% of 760 s, and the little time the waiting lets pass
		// The one-second window allows for the clock time that passes during the wait.
		assertTrue("" + posicao, posicao >= 269800 && posicao < 270800);
		passar(30100);
		esperarProgresso(activity, 40);
		// A pause and a play go on from where the user is, not from the progress saved.
		player(activity).seekTo(500000);
		player(activity).pause();
		player(activity).play();
		// Playing again is asynchronous, so the position is read only after the player reports it
		// is playing.
		aguardar(activity, () -> player(activity).isPlaying());
		assertTrue("" + player(activity).getCurrentPosition(), player(activity).getCurrentPosition() >= 500000);
		player(activity).seekTo(759000);
		esperarOFim();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playerTocaOAoVivoComIdAoVivoEMidiaAoVivo() throws Exception {
		cadastrarAparelho("ana");
		entrar("ana", "ana-receitas");
		Midia aoVivo = new Midia();
		aoVivo.setNatureza("Ao Vivo");
		aoVivo.setTitulo("Ao vivo");
		aoVivo.setMetadados(new Metadados());
		aoVivo.getMetadados().setEvento(aoVivo.getMetadados().new Evento());
		aoVivo.getMetadados().getEvento().setTitulo("Aula ao vivo: massas frescas");
		aoVivo.setIdGloboVideos(4201);
		// A live start comes in through idAoVivo and midiaAoVivo instead of the midia extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerVideoActivity.class).putExtra("idAoVivo", "4201")
				.putExtra("midiaAoVivo", aoVivo);
		PlayerVideoActivity activity = Robolectric.buildActivity(PlayerVideoActivity.class, intent).setup().get();
		aguardar(activity, () -> player(activity) != null && player(activity).isPlaying());
		assertTrue(tocados.get(0), tocados.get(0).startsWith(StubServer.BASE + "/player/media/4201-720.m3u8?"));
		// The periodic validar of the live event is authorized: its 1% (30 s of 2 h) is kept.
		passar(30100);
		// The live screen keeps the result on its own midia object, not in the server's progress
		// list, so it is read by reflection.
		esperar(() -> ReflectionHelpers.<Midia> getField(activity, "midia").getProgress().getResultado() == 1);
		assertNull(dialogo(activity));
		assertTrue(player(activity).isPlaying());
	}

	// ---- the check chain's branches (on the player the app is built with) --------------------------------------

	@Test
	public void midiaFechadaSemLoginPedeParaEntrar() throws Exception {
		// MainActivity is opened without signing in, so the media list is fetched with no user.
		Midia midia = midia(Robolectric.buildActivity(MainActivity.class).setup().get(), 102);
		PlayerVideoActivity activity = abrir(PlayerVideoActivity.class, "midia", midia);
		assertEquals(activity.getString(R.string.text_alert_erro_inesperado), mensagem(dialogo(activity)));
		clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// Confirming the error takes the user to the login screen instead of playing.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tocados.isEmpty());
	}

	@Test
	public void aparelhoNaoCadastradoECadastradoEToca() throws Exception {
		// No device is registered first, so the chain asks to register this one.
		PlayerVideoActivity activity = abrir(PlayerVideoActivity.class, "midia", midia(entrar("ana", "ana-receitas"), 102));
		esperar(() -> dialogo(activity) != null);
		assertEquals(activity.getString(R.string.dispositivos_incluir_titulo), mensagem(dialogo(activity)));
		clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
		aguardar(activity, () -> player(activity) != null && player(activity).isPlaying());
		assertTrue(tocados.get(0), tocados.get(0).startsWith(StubServer.BASE + "/player/media/4102-720.m3u8?"));
		// Accepting the dialog stored this device's UUID on the server.
		assertTrue(usuario("ana").get("dispositivos").toString().contains(AppCommon.getUuid(activity)));
	}

	@Test
	public void alemDoLimiteDeAparelhosMostraOLimite() throws Exception {
		// This user's account already uses its one allowed device, so the request to add this one
		// is refused.
		PlayerVideoActivity activity = abrir(PlayerVideoActivity.class, "midia", midia(entrar("bruno", "bruno-receitas"), 101));
		esperar(() -> dialogo(activity) != null);
		clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
		esperar(() -> mensagem(dialogo(activity)).equals(activity.getString(R.string.dispositivos_incluir_erro_quantidade_maxima)));
		clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertTrue(tocados.isEmpty());
		// The refusal leaves the device list as it was.
		assertEquals(1, usuario("bruno").getAsJsonArray("dispositivos").size());
	}

	@Test
	public void acimaDaFaixaEtariaPedeOPinRecusaOErradoETocaComOCerto() throws Exception {
		cadastrarAparelho("ana");
		PlayerVideoActivity activity = abrir(PlayerVideoActivity.class, "midia", midia(entrar("ana", "ana-receitas"), 111));
		// The first PIN is wrong and the second is right; after dismissing the error, the loop
		// waits for the PIN dialog to be asked again.
		for (String pin : new String[] { "0000", "1234" }) {
			esperar(() -> dialogo(activity) != null && "Controle Parental".equals("" + shadowOf(dialogo(activity)).getTitle()));
			((EditText) dialogo(activity).findViewById(R.id.editTextControleParental)).setText(pin);
			clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
			if (pin.equals("0000")) {
				esperar(() -> "Senha inválida".equals("" + shadowOf(dialogo(activity)).getTitle()));
				// Nothing starts while the PIN is still being asked for.
				assertTrue(tocados.isEmpty());
				clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
			}
		}
		aguardar(activity, () -> player(activity) != null && player(activity).isPlaying());
		assertTrue(tocados.get(0), tocados.get(0).startsWith(StubServer.BASE + "/player/media/4111-720.m3u8?"));
	}

	@Test
	public void recusaDoValidarEncerraATocadaComSuaMensagem() throws Exception {
		cadastrarAparelho("ana");
		PlayerVideoActivity activity = abrir(PlayerVideoActivity.class, "midia", midia(entrar("ana", "ana-receitas"), 102));
		aguardar(activity, () -> player(activity) != null && player(activity).isPlaying());
		// The account is gone meanwhile: the next periodic validar is refused.
		usuario("ana").addProperty("id", 9999);
		passar(30100);
		esperar(() -> dialogo(activity) != null);
		assertEquals(activity.getString(R.string.text_alert_erro_generico), mensagem(dialogo(activity)));
		// The player view has been removed before the message is shown.
		assertNull(activity.findViewById(R.id.player));
		clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// The refused check saved no progress for this media.
		assertEquals(-1, progresso("ana", 102), 0);
	}

	@Test
	public void recusaDoValidarPorOutroAparelhoAvisaOAcessoSimultaneo() throws Exception {
		cadastrarAparelho("ana");
		Midia midia = midia(entrar("ana", "ana-receitas"), 101);
		// The finally block must run even if an assertion fails, because aparelhoAssiste leaves
		// server state that the other tests depend on.
		try {
			PlayerVideoActivity player = abrir(PlayerVideoActivity.class, "midia", midia);
			aguardar(player, () -> player(player) != null && player(player).isPlaying());
			// Called again before each screen's next check, since each screen that starts takes
			// the watching device back.
			aparelhoAssiste("outro-aparelho");
			passar(30100);
			avisouOAcessoSimultaneo(player);
			assertNull(player.findViewById(R.id.player));
			VitamioPlayerVideoActivity vitamio = abrir(VitamioPlayerVideoActivity.class, "midia", midia);
			io.vov.vitamio.widget.VideoView vvVitamio = (io.vov.vitamio.widget.VideoView) vitamio.findViewById(R.id.videoView1);
			esperar(() -> vvVitamio.getCurrentPosition() > 0);
			aparelhoAssiste("outro-aparelho");
			passar(30100);
			avisouOAcessoSimultaneo(vitamio);
			NativePlayerVideoActivity nativo = abrir(NativePlayerVideoActivity.class, "midia", midia);
			VideoView vv = (VideoView) nativo.findViewById(R.id.videoView1);
			MediaPlayer mp = tocar(vv);
			aparelhoAssiste("outro-aparelho");
			passarNoNativo(vv, mp);
			avisouOAcessoSimultaneo(nativo);
			// 35.5 is where all three screens started, so none of the refused checks saved
			// progress.
			assertEquals(35.5, progresso("ana", 101), 0);
		} finally {
			aparelhoAssiste(AppCommon.getUuid(RuntimeEnvironment.getApplication())); // this device watches again, as the other tests take it
		}
	}

	private static void avisouOAcessoSimultaneo(Activity activity) throws Exception {
		// Compared ignoring case, since only the title's wording is checked and not its
		// capitalization.
		esperar(() -> dialogo(activity) != null && "acesso simultâneo".equalsIgnoreCase("" + shadowOf(dialogo(activity)).getTitle()));
		clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pinSemRedePedeASenhaDeNovo() throws Exception {
		cadastrarAparelho("ana");
		Midia midia = midia(entrar("ana", "ana-receitas"), 111);
		for (Class<? extends Activity> tela : TELAS) {
			Activity activity = abrir(tela, "midia", midia);
			esperar(() -> dialogo(activity) != null && "Controle Parental".equals("" + shadowOf(dialogo(activity)).getTitle()));
			// The network is dropped only after the PIN dialog is shown, so only the PIN check
			// runs offline.
			semRede();
			((EditText) dialogo(activity).findViewById(R.id.editTextControleParental)).setText("1234");
			clicar(dialogo(activity), DialogInterface.BUTTON_POSITIVE);
			// With no network, even the right PIN gets the same invalid-password dialog as a wrong
			// one.
			esperar(() -> "Senha inválida".equals("" + shadowOf(dialogo(activity)).getTitle()));
			// Restored before the next screen opens, so that screen's checks get as far as its PIN
			// dialog.
			Host.wifi(RuntimeEnvironment.getApplication());
		}
		assertTrue(tocados.isEmpty());
	}

	@Test
	public void abertaSemRedeRetomadaComRedeEFechadaNaoQuebra() throws Exception {
		// Not signed in, and the media list is fetched while Wi-Fi is still up.
		Midia midia = midia(Robolectric.buildActivity(MainActivity.class).setup().get(), 101);
		for (Class<? extends Activity> tela : TELAS) {
			semRede();
			ActivityController<? extends Activity> tocador = Robolectric.buildActivity(tela, new Intent(RuntimeEnvironment.getApplication(), tela).putExtra("midia", midia)).setup();
			Host.wifi(RuntimeEnvironment.getApplication());
			// Resuming with the network back must not crash the screen or start a stream.
			tocador.pause().resume();
			shadowOf(getMainLooper()).idle();
			// Destroying the screen while its tasks may still be running must not crash either.
			tocador.pause().stop().destroy();
		}
		assertTrue(tocados.isEmpty());
	}

	@Test
	public void etapaRecusadaEncerraACadeia() throws Exception {
		cadastrarAparelho("ana");
		Midia midia = midia(entrar("ana", "ana-receitas"), 103);
		midia.setId(999); // a media the catalogue no longer has: its start is refused, and no progress is asked
		for (Class<? extends Activity> tela : TELAS) {
			Activity activity = abrir(tela, "midia", midia);
			esperar(() -> activity.isFinishing() || dialogo(activity) != null);
			// The chain stopped at the refused step, so the progress task was never created.
			assertNull(ReflectionHelpers.getField(activity, "progressoInnerTask"));
		}
		// The account is gone: its data is refused, and its device is not asked.
		usuario("ana").addProperty("id", 9999);
		// Only the native and Vitamio screens are checked here.
		for (Class<? extends Activity> tela : TELAS.subList(1, 3)) {
			Activity activity = abrir(tela, "midia", midia);
			esperar(activity::isFinishing);
			// The account data was refused, so the screen never created the task that asks the
			// server about the device.
			assertNull(ReflectionHelpers.getField(activity, "buscaDispositivoAutenticadoInnerTask"));
		}
		// No screen in this test got as far as playing.
		assertTrue(tocados.isEmpty());
	}
}
