/*
 * Shows a product page in a WebView. On creation it records a screen view and fetches an Info
 * object on a background thread, then takes its product URL and, on the UI thread, sets up the
 * host activity's WebView and loads that URL.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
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
public class AboutFragment extends BaseFragment {
	
	private BaseActivity activity = null;
	/**
	 * Written on the background thread and read by the UI-thread runnable; the write happens
	 * before the runnable is posted, so the runnable sees the fetched URL.
	 */
	private String url = "";
	
	public static AboutFragment newInstance(String title) {
		return new AboutFragment();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getBaseActivity();
		
		HttpCommon.checkConnection(this.getActivity());
		
		AppCommon.getVodApplication(this.getActivity()).trackView("conheca/sobre"); 
				        
		AppCommon.performOnBackgroundThread(new Runnable() {
        	public void run() {
        		try {
        			// Runs off the UI thread; getInfo must declare the checked
        			// UnknownHostException that is caught below.
        			final Info info = ApiClient.getInfo(AboutFragment.this.getActivity());
					
				    url = info.getUrls().getConheca_o_produto();
				    Log.d("url", ""+url);
    							    
				    getActivity().runOnUiThread(new Runnable() { 
		        	    public void run() {   
		        	    		// The WebView is looked up in the activity's layout rather than in
		        	    		// a fragment view, so that layout must contain R.id.webview.
		        	    		WebView webView = (WebView) activity.findViewById(R.id.webview);
						          
		        	    		webView.setWebViewClient(new VodWebViewClient(activity));
						        
		        	    		WebSettings webSettings = webView.getSettings();
		        	    		webSettings.setJavaScriptEnabled(true);
						          
        	    				webView.setWebChromeClient(new WebChromeClient());
						          
        	    				webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 0.5; en-us)");
						          
        	    				webView.loadUrl(url);        	    				
        	    										  
		        	    } 
		            });
    							    
        		} catch (NullPointerException e) {
					// Each failure is only printed, whether from a null info or URL set, a failed
					// host lookup or any other runtime error, and the WebView is then left
					// unloaded.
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
