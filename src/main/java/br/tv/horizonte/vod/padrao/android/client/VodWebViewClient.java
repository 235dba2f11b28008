/*
 * Drives a WebView through login and Twitter-linking pages by reacting to each URL as a page
 * starts and finishes loading. onPageStarted shows the host activity's loading indicator and runs
 * a LoginTask when the URL path ends with AUTH_PATH. On a URL carrying oauth_verifier, it saves
 * the user's data together with the token and secret kept in the default SharedPreferences, using
 * a ChangeUserDataTask. Task results hide the WebView, close the activity and report back as
 * toasts posted through mHandler, so showMessageSuccess and showMessageFailure only queue a
 * message. onPageFinished hides the indicator and closes the screen on nemail_form pages.
 */
package br.tv.horizonte.vod.padrao.android.client;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.task.ChangeUserDataTask;
import br.tv.horizonte.vod.padrao.android.task.LoginTask;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

@SuppressLint("HandlerLeak")
public class VodWebViewClient extends WebViewClient {

	/**
	 * Path suffix of the token page; both page callbacks compare the end of the URL path against
	 * it.
	 */
	public static final String AUTH_PATH = "/vod/auth/token-access-tk/";
	private BaseActivity activity = null;
	/**
	 * Set after the first successful Twitter save, so the analytics event is sent at most once per
	 * client instance.
	 */
	private Boolean hitGA = false;

	public VodWebViewClient(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Queues a toast with the check icon in arg1 and the success text in obj; mHandler turns it
	 * into the toast on the thread whose Looper it is bound to.
	 */
	public void showMessageSuccess() {
		Message msg = new Message();
		msg.arg1 = R.drawable.btn_check;
		msg.obj = activity.getResources().getString(R.string.change_user_data_dialog_twitter_sucesso);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Same path as showMessageSuccess, but with the alert icon and the save-failure text.
	 */
	public void showMessageFailure() {
		Message msg = new Message();
		msg.arg1 = R.drawable.btn_alert;
		msg.obj = activity.getResources().getString(R.string.change_user_data_dialog_salvo_falha);
		mHandler.sendMessage(msg);
	}	

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (activity != null && !activity.isFinishing()) {
			activity.showLoading();	
		}

		//Login para autenticar o usuário --------------------------------------
		if (Uri.parse(url).getPath() != null && Uri.parse(url).getPath().endsWith(AUTH_PATH)) {
			LoginTask loginTask = new LoginTask(activity, url) {
				// Roda na thread de UI ao fim do login, sem que ela aguarde o retorno
				@Override
				protected void onPostExecute(Void result) {
					if (AppCommon.getVodApplication(activity).getUsuario()
							.getSuccess()) {
						activity.dismissLoading();
						view.setVisibility(View.GONE);
					}
				}
			};
			// If starting the task throws, the indicator shown above is hidden so the screen is
			// not left blocked.
			try {
				loginTask.execute();
			} catch (Exception e) {
				activity.dismissLoading();
			}
		}

		// This call is not guarded by isFinishing, unlike the one above; onPageFinished later
		// closes the screen for these pages.
		if (url.indexOf("nemail_form") != -1) {
			activity.showLoading();
		}

		// Twitter redirect after authorization; missing oauth_token or oauth_token_secret keys
		// read back as empty strings and are passed on as they are.
		if (url.indexOf("oauth_verifier") != -1) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			String token = prefs.getString("oauth_token", "");
			String secret = prefs.getString("oauth_token_secret", "");
			Usuario usuario = AppCommon.getVodApplication(activity).getUsuario();
			DadosUsuario dados = AppCommon.getVodApplication(activity).getDadosUsuario();
			// The task receives the current name, email and Facebook value from DadosUsuario
			// alongside the stored token pair.
			ChangeUserDataTask task = new ChangeUserDataTask(activity, usuario.getVodUser(), dados.getNome(), dados.getEmail(), dados.getFacebook(), token, secret) {
				// Roda na thread de UI ao fim da gravacao, sem que ela aguarde o retorno
				@Override
				protected void onPostExecute(ApiSuccessCheck apiSuccessCheck) {
					// A save the server refuses is told as a failure too.
					if (!apiSuccessCheck.getSucesso()) {
						onCancelled(apiSuccessCheck);
						return;
					}
				    if (activity != null && !activity.isFinishing()) {
						activity.showLoading();	
					}
						
					// On success the WebView is hidden and the activity closed before the toast is
					// queued through mHandler.
					view.setVisibility(View.GONE);
					activity.finish();
					showMessageSuccess();
					
					if (hitGA == false) {
						AppCommon.getVodApplication(activity).trackEvent("Conta", "Twitter", "Conectados", null);
						hitGA = true;
					}
				}

				// An exception in doInBackground ends the task here, and so does a refused save.
				@Override
				protected void onCancelled(ApiSuccessCheck apiSuccessCheck) {
					activity.dismissLoading();
					showMessageFailure();
				}
			};
			
			task.execute();
		} else if (url.indexOf("denied") != -1) {
			activity.dismissLoading();
			view.setVisibility(View.GONE);
			activity.finish();
		}
		
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissLoading();
		super.onPageFinished(view, url);
		Log.d("VodWebViewClient", "DOMINIO WEB: " + Uri.parse(url).getHost());
		Log.d("VodWebViewClient", "URL COMPLETA WEB: " + Uri.parse(url));
		
		if (Uri.parse(url).getPath() == null || !Uri.parse(url).getPath().endsWith(AUTH_PATH)) {
			activity.dismissLoading();
		}

		//Remove o Loading e fecha a tela ao chegar na página nemail_form
		if (url.indexOf("nemail_form") != -1) {
			activity.dismissLoading();
			activity.finish();
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Any certificate error cancels the load, so such pages are never shown.
		handler.cancel();
	}
	
	//Handler para exibir as mensagens
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppCommon.showToast(activity, msg.arg1, (String) msg.obj);
		}
	};	
	

}
