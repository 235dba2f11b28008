/*
 * Shows the About screen: it stops after setting the layout when the connection check fails,
 * copies the "titulo" extra into the custom action bar title when opened from the menu, and adds
 * the about fragment over the content area.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.AboutFragment;

/**
 * Atividade Sobre.
 * 
 *
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		
		if (!HttpCommon.checkConnection(this)) {
			return;
		}
		
		if (getIntent().hasExtra("from_menu")) {
			TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
			if (actionBarTitle != null) {
				actionBarTitle.setText(getIntent().getSerializableExtra("titulo").toString());
			}
		}
		
		// Only on first creation, because after recreation the fragment manager restores the
		// fragment it already holds.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragment()).commit();
		}
		
	}
	
}
