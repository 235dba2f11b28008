package br.tv.horizonte.vod.padrao.android.task;

import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.Token;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Fetches a token from url, then the user data with the same url. Results are stored in the
 * application and preferences, and no broadcast is sent.
 */
public class LoginTask extends AsyncTask<Void, Void, Void> {

	public static String INTENT = "LOGIN_TASK_INTENT";

	private BaseActivity activity = null; // atividade acionada
	private String url = ""; // url do serviço

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade acionada
	 * @param url
	 *            url do serviço (login) de obtenção do token
	 */
	public LoginTask(BaseActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// obtém token bearer de acesso à API de acordo com a url informada
			String jsonResponse;
			jsonResponse = HttpCommon.request(activity, url);
			// A null response (every attempt failed, e.g. an unknown host) only dismisses the loading dialog.
			if (jsonResponse != null) {
				Gson gson = new GsonBuilder().create();
				Token resposta = gson.fromJson(jsonResponse, Token.class);
				if (resposta.isSuccess()) {
					// recupera dados do usuário logado
					Usuario usuario = ApiClient.login(activity, url);

					AppCommon.getVodApplication(activity).setUsuario(usuario);
					// The user is set on the application before being persisted and before the
					// tracker is restarted.
					AppCommon.getVodApplication(activity).persisteUsuario();
					AppCommon.getVodApplication(activity).reinitGoogleAnalyticsTracker();

					// grava o token e sua expiração nas preferências de acesso
					AppPrefs prefs = new AppPrefs(activity);
					prefs.putString(activity.getApplicationContext(),
							AppPrefs.TOKEN_CODIGO, resposta.getAccessToken());
					// expiresIn is multiplied by 1000 and added to the current time in
					// milliseconds. For example, 3600 gives now plus 3,600,000.
					prefs.putLong(activity.getApplicationContext(),
							AppPrefs.TOKEN_EXPIRACAO, new Date().getTime()
									+ (resposta.getExpiresIn() * 1000));
					
					//apaga DLG de autenticando
					activity.dismissLoading();
					// The activity is finished only after the user and token are stored.
					activity.finish();
				}else{
					//apaga DLG de autenticando
					activity.dismissLoading();
				}
			} else {
				activity.dismissLoading();
			}
		} catch (SocketTimeoutException e) {
			// caso ocorra algum erro de comunicação/acesso ao serviço, exiba a
			// mensagem padrão
			AppCommon.showDefaultToast(activity);
			activity.dismissLoading();
		} catch (UnknownHostException e) {
			// caso ocorra algum erro de comunicação/acesso ao serviço, exiba o
			// erro no stack de log
			e.printStackTrace();
			activity.dismissLoading();
		}catch (RuntimeException e) {
			// caso ocorra algum erro de comunicação/acesso ao serviço, exiba o
			// erro no stack de log
			e.printStackTrace();
			activity.dismissLoading();
		}
		return null;
	}
}
