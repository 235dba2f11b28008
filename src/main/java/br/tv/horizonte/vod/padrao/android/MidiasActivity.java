/*
 * Lists media for a category: after the connection check it sets the title from the "title" extra
 * and, on first creation only, adds a MidiasFragment given the optional "categoriaKey" and
 * "pathSlug" extras to the content view.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.MidiasFragment;

public class MidiasActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midias);
		
		if(!HttpCommon.checkConnection(this)) return;
		
		// On every creation, as the activity does not keep its title across recreation.
		if (getIntent().hasExtra("title")) {
			this.setTitle( (String)getIntent().getSerializableExtra("title") );
		}
		
		// On recreation the fragment manager restores the fragment, so adding one again would
		// duplicate it.
		if (savedInstanceState==null) {
			MidiasFragment fragment = new MidiasFragment();
			
			if (getIntent().hasExtra("categoriaKey")) {
				fragment.setCategoriaKey((String)getIntent().getSerializableExtra("categoriaKey"));
			}
			if (getIntent().hasExtra("pathSlug")) {
				fragment.setPathSlug((String)getIntent().getSerializableExtra("pathSlug"));
			}
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
