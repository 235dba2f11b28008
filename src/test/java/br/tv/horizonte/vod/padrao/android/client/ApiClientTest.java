/*
 * Calls ApiClient.getCategorias from a bare Activity against StubServer on loopback. The first
 * test uses a token the server refuses, to see the token replaced and the call still answered. The
 * second runs with no active network, to see the connection dialog.
 */
package br.tv.horizonte.vod.padrao.android.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;
import br.tv.horizonte.vod.padrao.android.vo.TokenUser;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import server.StubServer;

/** ApiClient's token rule and its calls without a connection, against the loopback server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	static {
		// Started once when the class loads; an IOException makes the class fail to initialise, so
		// every test in it errors.
		try {
			StubServer.start();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	public void tokenRecusadoERenovadoEAChamadaResponde() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VodApplication app = AppCommon.getVodApplication(activity);
		app.setTokenUser(new Gson().fromJson("{\"token\":\"recusado\",\"user\":\"receitas-app\"}", TokenUser.class));

		// Returns its result to the test thread, so the token and the categories can be checked
		// right after.
		Categorias categorias = ApiClient.getCategorias(activity, "", "");

		assertNotEquals("recusado", app.getTokenUser().getToken());
		assertFalse(categorias.getCategorias().isEmpty());
	}

	@Test
	public void semConexaoAChamadaMostraODialogoDeConexao() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null active network is how the shadow reports that there is no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		ApiClient.getCategorias(activity, "", "");
		// Runs whatever the call posted to the main looper, so the dialog exists before it is
		// looked up.
		shadowOf(getMainLooper()).idle();

		assertEquals("Sem conexão", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
