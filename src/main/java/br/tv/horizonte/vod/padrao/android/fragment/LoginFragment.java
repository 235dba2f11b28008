/*
 * Opens the login page in the activity's WebView. On creation it checks the connection and records
 * a "login" view. It then builds the authorize URL from four string resources and loads it with
 * JavaScript enabled and a VodWebViewClient handling the page callbacks.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;

@SuppressLint("SetJavaScriptEnabled")
public class LoginFragment extends BaseFragment {

	private BaseActivity activity = null;
	private String oauthUri = "";

	public static LoginFragment newInstance(final String title) {
		return new LoginFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getBaseActivity();
		HttpCommon.checkConnection(getActivity());

		AppCommon.getVodApplication(activity).trackView("login");

		Resources res = activity.getResources();
		// Plain concatenation with no separators added. Each resource must carry its own slashes
		// for the URL to come out right.
		oauthUri = res.getString(R.string.api_url)
				+ res.getString(R.string.app_name_slug)
				+ res.getString(R.string.api_auth_path)
				+ res.getString(R.string.api_auth_authorize_path);
		
		Log.d("oauthUri", oauthUri+"");
		
		// The activity's layout must already contain R.id.webview when onCreate runs.
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		webView.setWebViewClient(new VodWebViewClient(activity));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(oauthUri);
	}
}
