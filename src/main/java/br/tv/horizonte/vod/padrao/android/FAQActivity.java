/*
 * Adds a FAQFragment to the content area on first creation, and only when
 * HttpCommon.checkConnection passes.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.FAQFragment;

public class FAQActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // When offline, only the activity_webview layout is shown and no fragment is added.
        if(HttpCommon.checkConnection(this)){

	        if (savedInstanceState == null) {
	        	getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FAQFragment()).commit();
			}
	        
        }
        
    }
    
}
