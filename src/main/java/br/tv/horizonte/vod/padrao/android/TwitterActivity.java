/*
 * Hosts a TwitterFragment in the content view, added only on first creation and only when a
 * connection is available; otherwise only the webview layout is shown.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.TwitterFragment;

public class TwitterActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		
		if(HttpCommon.checkConnection(this) && savedInstanceState==null){
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TwitterFragment()).commit();
		}
	}
}
