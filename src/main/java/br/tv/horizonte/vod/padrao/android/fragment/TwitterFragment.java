/*
 * Starts an OAuth sign-in in the host activity's web view when the fragment is created. The web
 * view is set up on the UI thread first. A background run then builds a Signpost consumer and
 * provider from string resources, fetches a request token, and loads the returned authorization
 * URL back on the UI thread. The same run reloads the signed-in user's profile data into the
 * application object and stores the consumer's token and secret in the default shared preferences.
 * The four package-private fields are filled only by that background run, so nothing should read
 * them before it has finished.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import java.net.UnknownHostException;

@SuppressLint("SetJavaScriptEnabled")
public class TwitterFragment extends BaseFragment {
	
	 OAuthConsumer consumer;
	 OAuthProvider provider;
	 Usuario usuario;
	 DadosUsuario dadosUsuario;

	/**
	 * The title is ignored: each call returns a fresh fragment with no arguments.
	 */
	public static TwitterFragment newInstance(String title) {
		return new TwitterFragment();
	}

	private BaseActivity activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String TAG = this.getClass().getName();

		// The activity is cached here because the background Runnable needs it for resources,
		// preferences and runOnUiThread.
		activity = this.getBaseActivity();

	    HttpCommon.checkConnection(getActivity());
		Log.i(TAG, "Retrieving request token from Google servers");
		// The web view is looked up in the activity's layout, not the fragment's, so the activity
		// must already hold R.id.webview when onCreate runs.
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		
		webView.setWebViewClient(new VodWebViewClient(activity));
		final WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the authorization page, and the class-level SuppressLint
		// silences the lint warning that this call raises.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 0.5; en-us)");
		
		AppCommon.performOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				consumer = new CommonsHttpOAuthConsumer(
						activity.getResources().getString(R.string.CONSUMER_KEY),
						activity.getResources().getString(R.string.CONSUMER_SECRET));
				provider = new CommonsHttpOAuthProvider(
						activity.getResources().getString(R.string.REQUEST_URL),
						activity.getResources().getString(R.string.ACCESS_URL),
						activity.getResources().getString(R.string.AUTHORIZE_URL));
				try {
					// retrieveRequestToken signs the request with the consumer and stores the
					// request token and secret inside the consumer. It returns the provider's
					// authorization URL with the callback attached.
					final String url = provider.retrieveRequestToken(consumer,
							activity.getResources().getString(R.string.OAUTH_CALLBACK_URL));
					// A WebView takes calls on the UI thread only.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(url);
						}
					});
					// O perfil do usuário logado, que VodWebViewClient salva com o token na volta da autorização.
					usuario = AppCommon.getVodApplication(activity).getUsuario();
					// This needs a signed-in user in the application object, and only the checked
					// exceptions listed below are caught.
					dadosUsuario = ApiClient.getNewProfileData(activity, usuario.getVodUser());
					AppCommon.getVodApplication(activity).setDadosUsuario(dadosUsuario);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthNotAuthorizedException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}
				// This block runs whether or not the token request succeeded, so it stores
				// whatever token and secret the consumer holds at that point.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				
				SharedPreferences.Editor edit = prefs.edit();
			    edit.putString("oauth_token", consumer.getToken());
			    edit.putString("oauth_token_secret", consumer.getTokenSecret());
			    // commit writes synchronously, which this background thread can afford.
			    edit.commit();
			    
			    // Reading the values back and setting them on the consumer leaves the consumer
			    // holding exactly what the preferences now store.
			    String token = prefs.getString("oauth_token", "");
			    String secret = prefs.getString("oauth_token_secret", "");
			    consumer.setTokenWithSecret(token, secret);
			}
		});
	}
}
