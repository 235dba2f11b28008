/*
 * Fetches Info on a background thread, picks a url through the overridable urlDaPagina, then goes
 * back to the UI thread to set up the activity's WebView with its client, JavaScript on and a
 * fixed user-agent string, and loads that url. Subclasses change only which Info url is shown. The
 * fetch runs whether or not checkConnection reports a connection.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.Info;

import java.net.UnknownHostException;

/**
 * Página "como assinar" das urls do Info, carregada no WebView do layout activity_webview, como em
 * AboutFragment e FAQFragment.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ComoAssinarFragment extends BaseFragment {
	
	private BaseActivity activity = null;
	/**
	 * Written on the background thread and read by the UI-thread Runnable that loads it.
	 */
	private String url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getBaseActivity();
		
		HttpCommon.checkConnection(getActivity());
		
		AppCommon.performOnBackgroundThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Info info = ApiClient.getInfo(getActivity());
					
					// A null urls object here throws NullPointerException, which the
					// RuntimeException catch below absorbs before any UI work.
					url = urlDaPagina(info);
					
					Log.d("url", url + "");
					
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The WebView is looked up in the activity, not in a view of this
							// fragment, so the activity's layout must contain R.id.webview.
							WebView webView = (WebView) activity.findViewById(R.id.webview);
							webView.setWebViewClient(new VodWebViewClient(activity));
							
							WebSettings webSettings = webView.getSettings();
							webSettings.setJavaScriptEnabled(true);
							webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 0.5; en-us)");
							
							webView.loadUrl(url);
						}
					});
				} catch (UnknownHostException e) {
					// A failed fetch is only logged; the WebView is then never configured and
					// stays empty.
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** The Info url this screen shows; ComoAssistirFragment shows another. */
	protected String urlDaPagina(Info info) {
		return info.getUrls().getComo_assinar();
	}
}
