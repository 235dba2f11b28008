/*
 * Loads a help page into a WebView. On create it checks connectivity, then fetches the app's Info
 * on a background thread and stores the URL from getPerguntas_e_respostas in url. It then posts to
 * the UI thread, which sets up the activity's webview with a VodWebViewClient, JavaScript and a
 * fixed user agent before loading that URL.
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

@SuppressLint("SetJavaScriptEnabled")
public class FAQFragment extends BaseFragment {
	
	private BaseActivity activity = null;
	private String url = "";
	public static FAQFragment newInstance(String someText) {
	    return new FAQFragment();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getBaseActivity();
        
        HttpCommon.checkConnection(getActivity());
        
		// The blocking ApiClient call must stay off the UI thread; only the view work is posted
		// back.
		AppCommon.performOnBackgroundThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Info info = ApiClient.getInfo(getActivity());
					
					// The UI runnable reads url after this assignment, so it must be set
					// before the runnable is posted.
					url = info.getUrls().getPerguntas_e_respostas();
					
					Log.d("url", url + "");
					
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// The webview is looked up in the activity's layout, so R.id.webview
							// must already be in the activity's content when this runs.
							WebView webView = (WebView) activity.findViewById(R.id.webview);
							webView.setWebViewClient(new VodWebViewClient(activity));
							
							WebSettings webSettings = webView.getSettings();
							webSettings.setJavaScriptEnabled(true);
							webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 0.5; en-us)");
							
							webView.loadUrl(url);
						}
					});
				}
				catch (NullPointerException e) {
					// Fetch failures, including an unknown host, are only printed, and the webview
					// is then never loaded.
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	
}
